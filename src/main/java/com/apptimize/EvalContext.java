/*
 * Builds two merged maps at construction: properties, from device and then app attributes, and
 * variables, which adds user attributes on top. PropertyStore lookups read properties, while
 * getValueMap returns the user attributes alone. The session state map is kept by reference, so
 * getValues and getSessionState return the very object the caller passed in.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Everything a targeting condition is evaluated against: the user, app and device attributes,
 * the session's state (its values, the key URL templates among them, and the fetched keys) and the evaluation index.
 */
public class EvalContext implements PropertyStore {
    /**
     * Matches dotted numeric strings with two or more parts, such as "1.2" or "10.0.3"; "7", "1."
     * and "1.2-beta" fail.
     */
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)+");

    private final String userId;
    private final Map<String, Object> userAttributes;
    private final Map<String, Object> properties = new HashMap<String, Object>();
    private final Map<String, Object> variables = new HashMap<String, Object>();
    private final Map<String, Object> sessionState;
    private final SessionInfo sessionInfo;
    private final int index;

    public EvalContext(String userId, Map<String, Object> userAttributes, Map<String, Object> appAttributes,
                       Map<String, Object> deviceAttributes, Map<String, Object> participation,
                       Map<String, Object> sessionState, SessionInfo sessionInfo, int index) {
        this.userId = userId;
        // Kept by reference, unlike the merged maps, so later changes to the caller's map show in
        // getValueMap but not in variables.
        this.userAttributes = userAttributes;
        this.properties.putAll(deviceAttributes);
        // App attributes go in after device ones, so an app attribute wins when both use the same
        // name.
        this.properties.putAll(appAttributes);
        this.variables.putAll(this.properties);
        // User attributes go in last, so a user attribute "country" hides a device one of that
        // name in variables, but not in properties.
        this.variables.putAll(userAttributes);
        this.sessionState = sessionState;
        this.sessionInfo = sessionInfo;
        this.index = index;
    }

    /** App and device properties. */
    public PropertyStore getPropertyStore() {
        // getPropertyStore, getProperties and getStore all return this same object.
        return this;
    }

    public PropertyStore getProperties() {
        return this;
    }

    /** User attributes, looked up by context operands. */
    public Map<String, Object> getValueMap() {
        return userAttributes;
    }

    /** All attributes, used as the variables of key URL templates. */
    public Map<String, Object> getVariables() {
        return variables;
    }

    public EvalContext getStore() {
        return this;
    }

    /** The session's values, by name: the remote keys' URL templates among them. */
    public Map<String, Object> getValues() {
        return sessionState;
    }

    /** The session's state: its values by name and the fetched key contents under their URL. */
    public Map<String, Object> getSessionState() {
        return sessionState;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public boolean hasProperty(String name) {
        return properties.containsKey(name);
    }

    @Override
    public Object getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public boolean contains(String name) {
        // True only for a String property in version form: "2.4" gives true, while the number 2.4
        // or a missing name gives false.
        Object value = properties.get(name);
        return value instanceof String && VERSION.matcher((String) value).matches();
    }
}
