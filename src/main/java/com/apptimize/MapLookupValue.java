/*
 * A ValueProvider that evaluates to the entry stored under a fixed key in the evaluation context's
 * value map. When the key is absent, it logs a warning and records a MISSING_KEY event through the
 * SdkContext's event tracker. It serializes itself by writing that key into a JSON object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class MapLookupValue extends ValueProvider {
    private static final String[] STRINGS;

    private String key;
    private SdkContext errorReporter;

    public MapLookupValue(String key, SdkContext errorReporter) {
        super(null);
        this.key = key;
        this.errorReporter = errorReporter;
    }

    @Override
    public Object evaluate(EvalContext context) {
        // The presence check only adds the warning and the tracked event; the lookup below runs
        // either way, so a missing key does not stop evaluation.
        if (!context.getValueMap().containsKey(key)) {
            SdkLog.logWarning(Condition.logTag, STRINGS[1]);
            errorReporter.getEventTracker().track(EventType.MISSING_KEY);
        }
        return context.getValueMap().get(key);
    }

    /**
     * Logs nothing, unlike PropertyValue, which reports its property name.
     */
    @Override
    public void logDiagnostics() {

    }

    @Override
    public void applyTo(JSONObject object) throws JSONException {
        // Only the key is written; the error reporter is not part of the JSON form.
        object.put(STRINGS[0], key);
    }

    static {
        String[] encodedStrings = {"", ""};
        String[] decodedStrings = new String[encodedStrings.length];
        for (int index = 0; index < encodedStrings.length; index++) {
            char[] chars = encodedStrings[index].toCharArray();
            int charIndex = 0;
            // XOR each character with a repeating five-value key
            while (charIndex < chars.length) {
                int key;
                switch (charIndex % 5) {
                    case 0:
                        key = 25;
                        break;
                    case 1:
                        key = 56;
                        break;
                    case 2:
                        key = 38;
                        break;
                    case 3:
                        key = 77;
                        break;
                    default:
                        key = 84;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ key);
                charIndex++;
            }
            decodedStrings[index] = new String(chars).intern();
        }
        STRINGS = decodedStrings;
    }
}
