/*
 * Adapts one Element into the BaseNode hierarchy. Restoring from JSON is handed to the wrapped
 * element, and collecting appends exactly that one element to the caller's list. The type name
 * comes from a static constant computed once when the class loads.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * A node wrapping a single element.
 */
public class ComponentNode extends BaseNode {
    private final Element component;

    private static final String typeName = decode("");

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // Each character is XORed with one of five fixed keys, chosen by its index modulo 5, so
        // the sixth character reuses the first key. The result is interned so that equal constants
        // share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public ComponentNode(Element component, NodeOrigin origin, NodeStatus status) {
        super(origin, status);
        this.component = component;
    }

    public Element getComponent() {
        return component;
    }

    @Override
    protected void restoreFrom(JSONObject json) {
        component.restore(json);
    }

    @Override
    public String getType() {
        return typeName;
    }

    @Override
    public void collectInto(List<Element> into) {
        // Appends without clearing, so a caller can gather the elements of many nodes into one
        // list.
        into.add(component);
    }
}
