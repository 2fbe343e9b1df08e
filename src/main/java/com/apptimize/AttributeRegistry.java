/*
 * Keeps the list of view attributes that the editor can read and bind. The constructor installs
 * text, left and top padding, text size and text style, then lets SearchViewBinder add its own;
 * addImageBinding adds an image attribute once an image source exists. getAttributes turns every
 * attribute that applies to a view into a JSON array, and findAttribute picks one by name. Every
 * method that touches the list holds this object's lock, so bindings can be added while other
 * threads read.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registry of bindable view attributes.
 */
public class AttributeRegistry {
    public static final String LOG_TAG = AttributeRegistry.class.getSimpleName();

    /**
     * Kept in insertion order and walked front to back, so if two attributes of one name apply to
     * a view, the earlier one wins in findAttribute.
     */
    private final List<ViewAttribute<?, ?, ?>> bindings = new ArrayList<>();

    public AttributeRegistry() {
        addBinding(ViewAttribute.of("text", BindingTypes.TEXT, new CharSequenceConverter(), ReflectiveProperty.create(TextView.class, CharSequence.class, "text")));
        addBinding(ViewAttribute.of("paddingLeft", BindingTypes.NUMBER, IdentityConverter.of(Number.class), new PaddingProperty(View.class, Number.class, "paddingLeft")));
        addBinding(ViewAttribute.of("paddingTop", BindingTypes.NUMBER, IdentityConverter.of(Number.class), new PaddingTopSetter(View.class, Number.class, "paddingTop")));
        // Text size goes through FloatNumberConverter because its property holds a Float while the
        // binding type is NUMBER.
        addBinding(ViewAttribute.of("textSize", BindingTypes.NUMBER, new FloatNumberConverter(), new TextSizeSetter(TextView.class, Float.class, "textSize")));
        addBinding(ViewAttribute.of("textStyle", BindingTypes.NUMBER, IdentityConverter.of(Integer.class), new TextStyleAdapter()));
        // Runs last, once the built-in attributes are in the list, and is handed this registry
        // while its constructor is still running.
        SearchViewBinder.register(this);
    }

    public synchronized void addBinding(ViewAttribute<?, ?, ?> binding) {
        bindings.add(binding);
    }

    /** The image of an image view, named by its URI and served by the image loader's images. */
    public void addImageBinding(ValueConfig images) {
        // Not synchronized itself, but takes the lock through addBinding, so it is fine to call
        // after construction.
        addBinding(ViewAttribute.of("image", BindingTypes.IMAGE, new ValueDecoder.UriConverter(images), new ViewDrawableAdapter<ImageView>(
                images, ReflectiveProperty.create(ImageView.class, Drawable.class, "image", "getDrawable", "setImageDrawable"))));
    }

    /** Describes every attribute the view carries: its name and current value, under the keys ViewNode reads. */
    public synchronized JSONArray getAttributes(View view) throws JSONException {
        JSONArray attributes = new JSONArray();
        for (ViewAttribute<?, ?, ?> binding : bindings) {
            if (binding.appliesTo(view)) {
                JSONObject attribute = new JSONObject();
                attribute.put(ViewNode.strings[15], binding.getName());
                try {
                    Object value = binding.getValue(view);
                    // A null value is stored as JSONObject.NULL, because org.json's put with null
                    // would drop the key.
                    attribute.put(ViewNode.strings[14], value == null ? JSONObject.NULL : value);
                } catch (ViewAccessException e) {
                    // One failed read aborts the whole array, rethrown as JSONException so callers
                    // handle a single exception type.
                    throw new JSONException(e.getMessage());
                }
                attributes.put(attribute);
            }
        }
        return attributes;
    }

    /** The attribute of the given name that the view carries, or null. */
    public synchronized ViewAttribute findAttribute(View view, String name) {
        for (ViewAttribute<?, ?, ?> binding : bindings) {
            if (binding.getName().equals(name) && binding.appliesTo(view)) {
                return binding;
            }
        }
        return null;
    }
}
