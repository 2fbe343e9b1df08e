/*
 * Converts between a JSON object and a StateListValue, which pairs state sets with drawables.
 * toJson writes one JSON object for each state, holding the state ints as an array and the
 * drawable as encoded by a ValueCodec built from the config. fromJson reads an array of such
 * objects into a new StateListDrawable, decoding each drawable and resolving it with null. Entries
 * whose active key is true are collected in a separate list. JSON failures in either direction
 * become ConversionException, and so does a DataException raised while encoding.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateListDrawableCodec implements Converter<JSONObject, StateListValue> {

    private static final String tag;

    /**
     * Encodes and decodes single drawables; each codec builds its own from the config it is given.
     */
    private ValueCodec resources;

    /**
     * A shared JSONArray adapter over ValueCodec.shared, created in the static block.
     */
    public static ValueAdapter<JSONArray> converter;

    public StateListDrawableCodec(ValueConfig config) {
        this.resources = ValueCodec.forConfig(config);
    }

    @Override
    public JSONObject convertBack(StateListValue value) {
        try {
            return toJson(value);
        } catch (JSONException e) {
            // Wraps the checked JSONException so callers of the Converter interface need not
            // declare it.
            throw new ConversionException(e);
        }
    }

    @Override
    public StateListValue convert(JSONObject value) {
        try {
            return fromJson(value);
        } catch (JSONException e) {
            throw new ConversionException(e);
        }
    }

    private JSONObject toJson(StateListValue value) throws JSONException {
        boolean flag = ImageLoader.flag;
        JSONArray vstates = new JSONArray();
        try {
            // A DataException from reading the value or from encoding any drawable stops the whole
            // conversion; a JSONException is not caught here and reaches convertBack.
            int stateCount = value.stateCount();
            int i = 0;
            while (i < stateCount) {
                int[] state = value.stateAt(i);
                Drawable drawable = value.drawableAt(i);
                JSONArray stateArray = new JSONArray();
                int length = state.length;
                int j = 0;
                while (j < length) {
                    // The state ints keep their order: a state {3, -5} becomes the JSON array [3,
                    // -5].
                    stateArray.put(state[j]);
                    j++;
                    if (flag) {
                        break;
                    }
                }
                JSONObject vstate = new JSONObject();
                vstate.put(strings[7], stateArray);
                // The drawable is wrapped and then encoded by resources before it is stored in the
                // entry.
                vstate.put(strings[6], resources.encode(ValueFactory.wrap(drawable)));
                vstates.put(vstate);
                i++;
                if (flag) {
                    break;
                }
            }
        } catch (DataException e) {
            // Replaces the DataException with a ConversionException that carries a fixed message,
            // thrown through sneakyThrow.
            throw sneakyThrow(new ConversionException(strings[5]));
        }
        JSONObject result = new JSONObject();
        // The result has one key that holds the array of entries; a value with no states gives an
        // empty array.
        result.put(strings[8], vstates);
        return result;
    }

    private StateListValue fromJson(JSONObject value) throws JSONException {
        boolean flag = ImageLoader.flag;
        // getJSONArray throws JSONException when the key is missing or does not hold an array, and
        // convert wraps that exception.
        JSONArray vstates = value.getJSONArray(strings[4]);
        StateListDrawable drawable = new StateListDrawable();
        List<int[]> activeStates = new ArrayList<>();
        int i = 0;
        while (i < vstates.length()) {
            JSONObject vstate = vstates.getJSONObject(i);
            // The unwrapped array is cast to a List, and each element is cast to Number when it is
            // read, so a non-numeric element throws ClassCastException, which convert does not
            // wrap.
            List<Number> stateList = (List) Json.unwrap(vstate.getJSONArray(strings[0]));
            int[] state = new int[stateList.size()];
            int j = 0;
            while (j < stateList.size()) {
                state[j] = stateList.get(j).intValue();
                j++;
                if (flag) {
                    break;
                }
            }
            // has checks one key and getBoolean reads another; getBoolean throws JSONException
            // when its key is absent.
            boolean active = vstate.has(strings[2]) && vstate.getBoolean(strings[3]);
            if (active) {
                activeStates.add(state);
            }
            // While ImageLoader.flag is false, active states go only into activeStates and every
            // other state is decoded and added to the drawable.
            if (!active || flag) {
                drawable.addState(state, resources.decode(vstate.getJSONObject(strings[1])).resolve(null));
            }
            i++;
            if (flag) {
                break;
            }
        }
        // The value receives null as its first argument, the built drawable and the list of active
        // states.
        return new StateListValue(null, drawable, activeStates);
    }

    @Override
    public Class<JSONObject> getSourceType() {
        return JSONObject.class;
    }

    @Override
    public Class<StateListValue> getTargetType() {
        return StateListValue.class;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private static final String[] strings;

    static {
        // Indexes 5 to 8 serve toJson and 0 to 4 serve fromJson; each char is XOR-ed with a key
        // that depends on its position.
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 56;
                    break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
        tag = StateListDrawableCodec.class.getSimpleName();
        // Creating the converter reads ValueCodec.shared, so this static block needs ValueCodec's
        // static state to be initialized.
        converter = new JsonArrayAdapter(ValueCodec.shared);
    }

}
