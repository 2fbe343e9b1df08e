/*
 * Wraps one JSON object per payload element: listFromJson builds elements from an array, flatten
 * turns their properties into scalar nodes, and toJson returns the same object that restore
 * stored, with no copy.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One change element of a payload, kept as its JSON; each property is one value node.
 */
public class Element {
    static int flag;

    private JSONObject json;

    public Element(JSONObject json) {
        restore(json);
    }

    static List<Element> listFromJson(JSONArray array) throws JSONException {
        List<Element> elements = new ArrayList<Element>();
        // A non-object entry makes getJSONObject throw, so one bad entry fails the whole list.
        for (int i = 0; i < array.length(); i++) {
            elements.add(new Element(array.getJSONObject(i)));
        }
        return elements;
    }

    /** The value nodes of all the elements, one per property, in order. */
    static List<ElementNode> flatten(List<Element> elements) {
        List<ElementNode> nodes = new ArrayList<ElementNode>();
        for (Element element : elements) {
            Iterator<String> keys = element.json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = element.json.opt(key);
                // The node's type name is the value's simple class name, so a String property
                // gives "String". Within an element, nodes follow the order of keys().
                nodes.add(new ScalarNode<Object>(key, value.getClass().getSimpleName(), value, false, Origin.DEFAULT, Status.DEFAULT));
            }
        }
        return nodes;
    }

    void restore(JSONObject json) {
        this.json = json;
    }

    JSONObject toJson() {
        return json;
    }
}
