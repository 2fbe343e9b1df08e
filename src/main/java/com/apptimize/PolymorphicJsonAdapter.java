/*
 * Maps several type names onto converters that all produce one result type T. convert reads a type
 * name from the JSON and takes the nested object stored under that name. It pulls a value out of
 * that object and, after checking the value fits the matching handler's source type, passes it to
 * that handler. wrap builds the same two-level shape in reverse. Checked JSON failures escape
 * convert unchecked through sneakyThrow, since its signature declares none.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * A base JSON deserializer for multiple type names -> single JVM type mapping.
 */
public abstract class PolymorphicJsonAdapter<T> implements Converter<JSONObject, T> {

    private Map<String, Converter<?, ? extends T>> handlers;

    private static final String[] strings = new String[]{
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
    };

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // XORs each character with one of five keys picked by index modulo 5, then interns the
        // result.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    protected PolymorphicJsonAdapter(Map<String, Converter<?, ? extends T>> handlers) {
        // An empty map is rejected because getTargetType reads the first entry and would find
        // none.
        if (handlers.size() == 0) throw new IllegalArgumentException(strings[2]);
        // Stores an unmodifiable copy, so later changes to the caller's map have no effect.
        this.handlers = Collections.unmodifiableMap(new HashMap<>(handlers));
    }

    private <S> T invokeHandler(Converter<S, ? extends T> converter, Object value) throws JSONException {
        Class<S> sourceType = converter.getSourceType();

        try {
            if (!sourceType.isInstance(value)) {
                throw new JSONException(strings[3] + sourceType + strings[4] + value);
            }
        } catch (IllegalArgumentException e) {
            throw e;
        }

        // The isInstance check above guarantees this cast succeeds.
        return converter.convert(sourceType.cast(value));
    }

    /**
     * Produces a wrapper naming the type, plus a nested object keyed by that type name that holds
     * the value.
     */
    protected JSONObject wrap(String type, Object object) throws JSONException {
        JSONObject wrapper = new JSONObject();
        wrapper.put(strings[6], type);
        JSONObject contents = new JSONObject();
        contents.put(strings[5], object);
        wrapper.put(type, contents);
        return wrapper;
    }

    @Override
    public T convert(JSONObject json) {
        try {
            String type = json.getString(strings[1]);
            JSONObject object = json.getJSONObject(type);
            Object value = object.get(strings[0]);
            // Runs after the lookups, so a missing type key or nested object fails first, with the
            // JSONException from getString or getJSONObject.
            if (!handlers.containsKey(type)) {
                throw new JSONException("No handler for type " + type);
            }
            return invokeHandler(handlers.get(type), value);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <X extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws X {
        // The cast is unchecked and erased, so the original checked exception is thrown unchanged.
        // The RuntimeException return type only lets callers write throw.
        throw (X) thrown;
    }

    @Override
    public Class<JSONObject> getSourceType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends T> getTargetType() {
        // HashMap order is unspecified, so with several handlers the target type of any one of
        // them may be returned.
        return handlers.entrySet().iterator().next().getValue().getTargetType();
    }
}
