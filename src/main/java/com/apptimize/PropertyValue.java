/*
 * A ValueProvider bound to one property name. Evaluation resolves that name against the context's
 * properties through Condition.resolveProperty, while matching tests only whether the name is
 * present in them. The JSON form and the diagnostic log line both carry just the name.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class PropertyValue extends ValueProvider {
    private static final String[] STRINGS;

    private String propertyName;

    public PropertyValue(String name) {
        super(null);
        propertyName = name;
    }

    @Override
    public Object evaluate(EvalContext context) {
        // Resolution is left to Condition, so this class adds no handling of its own for a missing
        // property.
        return Condition.resolveProperty(propertyName, context.getProperties());
    }

    @Override
    public void applyTo(JSONObject object) throws JSONException {
        object.put(STRINGS[0], propertyName);
    }

    /**
     * Presence is checked with contains on the property collection, independently of what
     * resolveProperty would return for the name.
     */
    @Override
    public boolean matches(EvalContext context) {
        return context.getProperties().contains(propertyName);
    }

    @Override
    public void logDiagnostics() {
        // The name is logged at info level between STRINGS[2] and STRINGS[1], with Condition's log
        // tag.
        SdkLog.logInfo(Condition.logTag, STRINGS[2] + propertyName + STRINGS[1]);
    }

    static {
        String[] encodedStrings = {"", "", ""};
        String[] decodedStrings = new String[encodedStrings.length];
        for (int index = 0; index < encodedStrings.length; index++) {
            char[] chars = encodedStrings[index].toCharArray();
            int charIndex = 0;
            // XOR each character with a repeating five-value key
            while (charIndex < chars.length) {
                int key;
                switch (charIndex % 5) {
                    case 0:
                        key = 98;
                        break;
                    case 1:
                        key = 48;
                        break;
                    case 2:
                        key = 58;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 15;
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
