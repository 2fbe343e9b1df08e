/*
 * Builds, serializes and evaluates rule conditions read from JSON, where each condition pairs an
 * operator with an optional value provider and an expected value. fromJson picks the provider from
 * whichever provider key is present, looks up the operator's ValueType in operatorTypes, and reads
 * the expected value in the shape that type needs, recursing for compound children. evaluate
 * returns TRUE, FALSE or null (undetermined), dispatching on the same ValueType to scalar, list,
 * set, map, compound or property logic. toJson writes the same keys back, and getKeys walks the
 * tree to build URLs from key-store templates. Keys and log text come from the STRINGS table,
 * decoded once at class load.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Condition {
    /**
     * Decoded strings indexed by position; fromJson, toJson and the logging calls read fixed
     * indices, so reordering entries changes which key or message each call uses.
     */
    private static final String[] STRINGS;

    // Decodes the string table used for keys and log messages.
    static {
        String[] encoded = new String[]{
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        // Each slot is decoded independently, so the output table has exactly as many entries as
        // the encoded one and the same indices.
        for (int index = 0; index < encoded.length; ++index) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    /**
     * Class simple name used as the tag on every log call in this class.
     */
    static final String TAG = Condition.class.getSimpleName();
    static final String logTag = TAG;

    /**
     * Maps each operator to the ValueType that decides how fromJson reads the expected value, how
     * toJson writes it and which branch of evaluate runs; an operator absent from this map is
     * treated as INVALID by typeOf.
     */
    private static final Map<Operator, ValueType> operatorTypes = new HashMap<>();

    static {
        // Scalar operators compare one resolved provider value against one expected String, Number
        // or null.
        for (Operator operator : new Operator[]{
                Operator.EQUALS, Operator.NOT_EQUALS, Operator.MATCHES, Operator.NOT_MATCHES,
                Operator.GREATER_THAN, Operator.GREATER_THAN_OR_EQUAL, Operator.LESS_THAN,
                Operator.LESS_THAN_OR_EQUAL, Operator.IS_TRUE}) {
            operatorTypes.put(operator, ValueType.SCALAR);
        }

        // MAP_MATCHES is the only operator of MAP type, and fromJson and toJson also test for it
        // explicitly.
        operatorTypes.put(Operator.MAP_MATCHES, ValueType.MAP);

        // IN and NOT_IN take a list of expected values, and evaluateList tests membership.
        for (Operator operator : new Operator[]{Operator.IN, Operator.NOT_IN}) {
            operatorTypes.put(operator, ValueType.LIST);
        }

        // INTERSECTS is the only SET operator; fromJson reads its value as a set of strings.
        operatorTypes.put(Operator.INTERSECTS, ValueType.SET);

        // These five take child conditions rather than a value; IS_NULL and IS_NOT_NULL test
        // whether a child's result is undetermined, unlike the PROPERTY_ variants below, which
        // test a named property.
        for (Operator operator : new Operator[]{Operator.AND,
                Operator.OR, Operator.NOT, Operator.IS_NULL, Operator.IS_NOT_NULL}) {
            operatorTypes.put(operator, ValueType.COMPOUND);
        }

        // Property operators carry a property name or operator label as their value and are
        // answered by evaluateProperty without a value provider.
        for (Operator operator : new Operator[]{Operator.PROPERTY_IS_NULL,
                Operator.PROPERTY_IS_NOT_NULL, Operator.PROPERTY_EXISTS, Operator.PROPERTY_MISSING,
                Operator.OPERATOR_SUPPORTED, Operator.OPERATOR_UNSUPPORTED}) {
            operatorTypes.put(operator, ValueType.PROPERTY);
        }
    }

    /**
     * Pattern whose successive matches compareVersions parses as integers, one component per
     * match.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile(decode(""));
    /**
     * Loops that test this field stop after the element they are on when it is true; nothing in
     * this class writes it.
     */
    public static boolean flag;
    private SdkContext context;
    /**
     * Fixed at construction from the operator via typeOf; every serialize and evaluate branch
     * switches on it.
     */
    private ValueType valueType;
    /**
     * Source of the actual value compared against value; null for compound and property conditions
     * that name no provider key.
     */
    private ValueProvider provider;
    private Operator operator;
    /**
     * Expected value whose runtime type follows valueType: an unmodifiable List of Condition (null
     * entries allowed) for COMPOUND, an unmodifiable List for LIST, an unmodifiable Set of String
     * for SET, a Map for MAP, and a String, Number or null otherwise.
     */
    private Object value;

    /**
     * Private so that instances are built through fromJson, which derives valueType from the
     * operator.
     */
    private Condition(ValueType valueType, ValueProvider provider, Operator operator, Object value, SdkContext context) {
        this.valueType = valueType;
        this.provider = provider;
        this.operator = operator;
        this.value = value;
        this.context = context;
    }

    /**
     * XORs each character with a five-entry key picked by position modulo 5 and interns the
     * result; for example the character at index 7 uses 7 % 5 = 2, so key 74.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; ++index) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Parses one condition object; any JSONException or other failure, including one from a nested
     * call, is rethrown unchecked through sneakyThrow, so callers must catch it without a throws
     * clause to guide them.
     */
    public static Condition fromJson(JSONObject json, SdkContext context) {
        try {
            // Five provider keys are checked in turn and each found one replaces the previous
            // provider; if more than one is present the check after value parsing rejects the
            // object.
            String keyWithPrefix = json.optString(STRINGS[6], (String) null);
            ValueProvider provider = null;
            if (keyWithPrefix != null) {
                provider = new LiteralProvider(keyWithPrefix);
            }

            String property = json.optString(STRINGS[4], (String) null);
            if (property != null) {
                provider = new PropertyValue(property);
            }

            String function = json.optString(STRINGS[14], (String) null);
            if (function != null) {
                provider = new FunctionProvider(function);
            }

            String contextKey = json.optString(STRINGS[9], (String) null);
            if (contextKey != null) {
                provider = new MapLookupValue(contextKey, context);
            }

            String keyName = json.optString(STRINGS[15], (String) null);
            if (keyName != null) {
                provider = new KeyProvider(keyName);
            }

            // A missing operator string reaches parseOperator as the optString default, and an
            // unrecognised one maps to UNKNOWN, which typeOf turns into INVALID.
            Operator operator = parseOperator(json.optString(STRINGS[5]));
            ValueType valueType = typeOf(operator);
            Object value;
            // A missing child array leaves value null, which evaluateChildren reports as
            // undetermined rather than as an empty AND or OR.
            if (valueType == ValueType.COMPOUND) {
                JSONArray children = json.optJSONArray(STRINGS[12]);
                List conditions;
                if (children == null) {
                    value = null;
                } else {
                    conditions = new ArrayList();

                    for (int index = 0; index != children.length(); ++index) {
                        try {
                            // A child that throws while parsing is kept as a null entry so list
                            // positions are preserved; evaluateChildren treats such an entry as
                            // undetermined.
                            conditions.add(fromJson(children.getJSONObject(index), context));
                        } catch (Exception ex) {
                            conditions.add(null);
                        }
                        if (flag) {
                            break;
                        }
                    }

                    value = Collections.unmodifiableList(conditions);
                }

            } else if (valueType == ValueType.LIST) {
                JSONArray array = json.optJSONArray(STRINGS[7]);
                ArrayList values;
                if (array == null) {
                    value = null;
                } else {
                    values = new ArrayList();

                    for (int index = 0; index != array.length(); ++index) {
                        // JSON nulls and any element that is neither String nor Number become null
                        // entries, which make evaluateList undetermined unless a match is found
                        // first.
                        if (array.isNull(index)) {
                            values.add(null);
                        } else {
                            Object object = array.get(index);
                            if (object instanceof String || object instanceof Number) {
                                values.add(array.get(index));
                            } else {
                                values.add(null);
                            }
                        }
                        if (flag) {
                            break;
                        }
                    }

                    value = Collections.unmodifiableList(values);
                }

            } else if (valueType == ValueType.SET && operator == Operator.INTERSECTS) {
                JSONArray array = json.optJSONArray(STRINGS[10]);
                Set values;
                if (array == null) {
                    value = null;
                } else {
                    values = new HashSet();

                    for (int index = 0; index != array.length(); ++index) {
                        // Strings are kept as-is and numbers are stored by their toString text, so
                        // the set holds only String or null; a JSON 5 becomes "5" and then matches
                        // only a provider element equal to the string "5".
                        if (array.isNull(index)) {
                            values.add((Object) null);
                        } else if (array.get(index) instanceof String) {
                            values.add((String) array.get(index));
                        } else if (!(array.get(index) instanceof Integer) && !(array.get(index) instanceof Number)) {
                            values.add((Object) null);
                        } else {
                            values.add(array.get(index).toString());
                        }
                        if (flag) {
                            break;
                        }
                    }

                    value = Collections.unmodifiableSet(values);
                }

            } else if (valueType == ValueType.MAP && operator == Operator.MAP_MATCHES) {
                JSONObject pairs = json.optJSONObject(STRINGS[13]);
                // The object is converted with Json.toMap and passed through Utils.filterByType
                // with String.class before being wrapped unmodifiable; a missing object leaves
                // value null.
                value = pairs == null ? null : Collections.unmodifiableMap(Utils.filterByType(Json.toMap(pairs), String.class));
            } else if (valueType == ValueType.SCALAR || valueType == ValueType.PROPERTY) {
                // A null or missing first key yields a null value; otherwise json.get on the
                // second key throws JSONException if that key is absent, and a present value is
                // kept only when it is a String or Number, anything else becoming null.
                if (json.isNull(STRINGS[11])) {
                    value = null;
                } else {
                    Object rawValue = json.get(STRINGS[16]);
                    value = !(rawValue instanceof String) && !(rawValue instanceof Number) ? null : rawValue;
                }
            } else {
                // Reached for INVALID types; the raw value is kept untouched so toJson can still
                // write it back, while evaluate returns null for such conditions.
                SdkLog.logInfo(TAG, STRINGS[17]);
                value = json.opt(STRINGS[8]);
            }

            // Rejecting more than one provider key here, after the value is parsed, means a bad
            // child or value error is raised first when both are present.
            if (Utils.countNonNull(keyWithPrefix, property, function, contextKey, keyName) > 1) {
                throw new JSONException(STRINGS[3]);
            } else {
                return new Condition(valueType, provider, operator, value, context);
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws; the throw keyword only satisfies the compiler's need for
            // a return path.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Inverse of fromJson: the provider writes its own key, then the operator label and, when
     * value is non-null, the value in the shape its ValueType needs.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        Iterator iterator;
        if (this.provider != null) {
            this.provider.applyTo(json);
        }

        json.put(STRINGS[37], getLabel(this.operator));
        // A null value is written by omission, which fromJson reads back as null for every type.
        if (this.value == null) {
            return json;
        } else {
            Condition child;
            if (this.valueType == ValueType.COMPOUND) {
                List children = (List) this.value;
                JSONArray array = new JSONArray();
                iterator = children.iterator();

                while (true) {
                    if (iterator.hasNext()) {
                        child = (Condition) iterator.next();

                        // Unparseable children stored as null are written as JSON null so array
                        // positions survive a round trip.
                        if (child == null) {
                            array.put(JSONObject.NULL);
                        } else {
                            array.put(child.toJson());
                        }

                        if (!flag) {
                            continue;
                        }
                    }

                    json.put(STRINGS[34], array);
                    break;
                }
            } else if (this.valueType == ValueType.LIST) {
                List values = (List) this.value;
                JSONArray array = new JSONArray();
                iterator = values.iterator();

                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    array.put(item);
                    if (flag) {
                        break;
                    }
                }

                json.put(STRINGS[38], array);
            } else if (this.valueType == ValueType.SET) {
                Set values = (Set) this.value;
                JSONArray array = new JSONArray();
                iterator = values.iterator();

                while (true) {
                    if (iterator.hasNext()) {
                        Object item = iterator.next();

                        array.put(item);
                        if (!flag) {
                            continue;
                        }
                    }

                    json.put(STRINGS[35], array);
                    break;
                }
            } else if (this.valueType == ValueType.MAP && this.operator == Operator.MAP_MATCHES) {
                // Only MAP_MATCHES values are written as an object; other map-typed values fall to
                // the plain put below.
                json.put(STRINGS[33], new JSONObject((Map) this.value));
            } else {
                json.put(STRINGS[36], this.value);
            }

            return json;
        }
    }

    /**
     * Serializes each condition in list order; a null element throws from toJson being called on
     * it.
     */
    public static JSONArray toJsonArray(List<Condition> conditions) throws JSONException {
        JSONArray json = new JSONArray();
        Iterator iterator = conditions.iterator();

        while (true) {
            if (iterator.hasNext()) {
                Condition condition = (Condition) iterator.next();
                json.put(condition.toJson());
                if (!flag) {
                    continue;
                }
            }

            return json;
        }
    }

    /**
     * Returns null for every type except SCALAR and LIST, so toJsonArrayWithValue drops those
     * conditions entirely.
     */
    public JSONObject toJsonWithValue(EvalContext eval) throws JSONException {
        if (this.valueType != ValueType.SCALAR && this.valueType != ValueType.LIST) {
            return null;
        } else {
            JSONObject json = this.toJson();
            // With no provider the put receives null, which org.json treats as removing the key,
            // so the resolved-value key is left out.
            json.put(STRINGS[65], this.provider != null ? this.resolveValue(eval) : null);
            return json;
        }
    }

    /**
     * Keeps only conditions that evaluate to TRUE; FALSE and undetermined results are both left
     * out. The set uses Condition's inherited identity equality, so it never merges distinct
     * instances.
     */
    public static Set<Condition> filterMatching(List<Condition> conditions, EvalContext eval) {
        HashSet filtered = new HashSet();
        Iterator iterator = conditions.iterator();

        while (true) {
            if (iterator.hasNext()) {
                Condition condition = (Condition) iterator.next();

                Boolean result = condition.evaluate(eval);
                if (result != null && result.booleanValue()) {
                    filtered.add(condition);
                }

                if (!flag) {
                    continue;
                }
            }

            return filtered;
        }
    }

    /**
     * Complement of filterMatching over the same list: anything FALSE or undetermined. Evaluation
     * runs once inside filterMatching, and duplicate references in the input collapse to one
     * entry.
     */
    public static Set<Condition> filterNonMatching(List<Condition> conditions, EvalContext eval) {
        HashSet nonMatching = new HashSet(conditions);
        nonMatching.removeAll(filterMatching(conditions, eval));
        return nonMatching;
    }

    /**
     * Skips conditions whose toJsonWithValue returns null, so the output can be shorter than the
     * input.
     */
    public static JSONArray toJsonArrayWithValue(Collection<Condition> list, EvalContext eval) throws JSONException {
        JSONArray result = new JSONArray();
        Iterator iterator = list.iterator();

        while (true) {
            if (iterator.hasNext()) {
                Condition condition = (Condition) iterator.next();

                JSONObject json = condition.toJsonWithValue(eval);

                if (json != null) {
                    result.put(json);
                }

                if (!flag) {
                    continue;
                }
            }

            return result;
        }
    }

    /**
     * Three-valued: TRUE, FALSE, or null when the condition cannot be decided (invalid type,
     * missing provider, unresolved value or type mismatch below).
     */
    public Boolean evaluate(EvalContext eval) {
        Boolean result;
        if (this.valueType == ValueType.INVALID) {
            SdkLog.logInfo(TAG, STRINGS[1]);
            result = null;
        } else if (this.valueType != ValueType.SCALAR && this.valueType != ValueType.LIST && this.valueType != ValueType.MAP && this.valueType != ValueType.SET) {
            if (this.valueType == ValueType.COMPOUND) {
                result = this.evaluateChildren(eval);
            } else if (this.valueType == ValueType.PROPERTY) {
                result = this.evaluateProperty(eval.getPropertyStore());
            } else {
                SdkLog.logError(TAG, STRINGS[2] + this.valueType);
                result = null;
            }
        } else {
            if (this.provider == null) {
                SdkLog.logWarningForced(TAG, STRINGS[0]);
                result = null;
            } else {
                // matches is asked before the value is resolved, and its answer is threaded into
                // the string comparison, where it switches between version ordering and
                // case-insensitive equality.
                boolean resolved = this.provider.matches(eval);
                Object actual = this.resolveValue(eval);
                // An unresolved provider value makes the whole condition undetermined rather than
                // false.
                if (actual == null) {
                    result = null;
                } else if (this.valueType == ValueType.SCALAR) {
                    result = this.evaluateEquals(actual, resolved);
                } else if (this.valueType == ValueType.LIST) {
                    result = this.evaluateList(actual, resolved);
                } else if (this.valueType == ValueType.SET) {
                    result = this.evaluateSet(actual);
                } else {
                    result = this.evaluateMap(actual);
                }
            }
        }

        return result;
    }

    /**
     * Guards that it is only reached for SCALAR conditions, then defers to the shared compare used
     * by evaluateList.
     */
    private Boolean evaluateEquals(Object propValue, boolean someListElementMatches) {
        if (this.valueType != ValueType.SCALAR) {
            throw new IllegalStateException();
        } else if (propValue == null) {
            SdkLog.logInfo(TAG, STRINGS[55]);
            return null;
        } else {
            return Condition.compare(propValue, this.operator, this.value, someListElementMatches);
        }
    }

    /**
     * Coerces mismatched String and Number pairs, then dispatches on the property's runtime type;
     * for example property 3 with expected "3.0" becomes 3 vs 3.0 and EQUALS yields TRUE.
     */
    private static Boolean compare(Object propValue, Operator operator, Object value, boolean someListElementMatches) {
        if (propValue == null) {
            return null;
        } else {
            try {
                // A string that fails to parse stays a string, so the pair stays mismatched and
                // the number branch below returns null with a warning.
                if (propValue instanceof Number && value instanceof String) {
                    value = Double.valueOf((String) value);
                }
            } catch (NumberFormatException ex) {
                // keep the value as a string
            }

            try {
                // The reverse coercion: a numeric-looking property string compared with a number
                // expectation is parsed to Double.
                if (propValue instanceof String && value instanceof Number) {
                    propValue = Double.valueOf((String) propValue);
                }
            } catch (NumberFormatException ex) {
                // keep the property value as a string
            }

            Boolean booleanValue;
            if (propValue instanceof String) {
                if (value == null) {
                    SdkLog.logWarning(TAG, STRINGS[78]);
                    booleanValue = null;
                } else if (!(value instanceof String)) {
                    SdkLog.logWarning(TAG, STRINGS[76] + value + STRINGS[79] + value.getClass() + STRINGS[77]);
                    booleanValue = null;
                } else {
                    if (someListElementMatches) {
                        booleanValue = Condition.compareStrings((String) propValue, operator, (String) value, true);
                    } else {
                        booleanValue = Condition.compareStrings((String) propValue, operator, (String) value, false);
                    }
                }
            } else if (propValue instanceof Number) {
                if (value == null) {
                    SdkLog.logWarning(TAG, STRINGS[70]);
                    booleanValue = null;
                } else if (!(value instanceof Number)) {
                    SdkLog.logWarning(TAG, STRINGS[71] + value + STRINGS[75] + value.getClass() + STRINGS[69]);
                    booleanValue = null;
                } else {
                    booleanValue = Condition.compareDoubles(((Number) propValue).doubleValue(), operator, ((Number) value).doubleValue());
                }
            } else if (propValue instanceof Boolean && value == null && operator == Operator.IS_TRUE) {
                booleanValue = (Boolean) propValue;
            } else if (!(propValue instanceof Boolean)) {
                booleanValue = null;
            } else if (!(value instanceof String)) {
                booleanValue = null;
            } else {
                boolean expected;
                if (value.equals(STRINGS[74])) {
                    expected = true;
                } else if (value.equals(STRINGS[73])) {
                    expected = false;
                } else {
                    SdkLog.logWarning(TAG, STRINGS[72] + value);
                    booleanValue = null;
                    return booleanValue;
                }

                booleanValue = compareBooleans(((Boolean) propValue).booleanValue(), operator, expected);
            }

            return booleanValue;
        }
    }

    /**
     * Only EQUALS is defined for booleans; any other operator is logged and undetermined.
     */
    private static Boolean compareBooleans(boolean propValue, Operator operator, boolean value) {
        SdkLog.logVerboseForced(TAG, STRINGS[87] + getLabel(operator) + STRINGS[86] + propValue + STRINGS[85] + value);
        if (operator == Operator.EQUALS) {
            return propValue == value ? Boolean.TRUE : Boolean.FALSE;
        } else {
            SdkLog.logWarning(TAG, STRINGS[84] + operator);
            return null;
        }
    }

    /**
     * Compares with a tolerance of 1e-8 so rounding noise does not break equality: 5.0 against
     * 5.000000001 gives delta -1e-9, so EQUALS is TRUE and LESS_THAN is FALSE. A delta of exactly
     * 1e-8 is neither equal nor not-equal, and operators outside the six comparisons yield null.
     */
    private static Boolean compareDoubles(double propValue, Operator operator, double value) {
        SdkLog.logVerboseForced(TAG, STRINGS[66] + getLabel(operator) + STRINGS[67] + propValue + STRINGS[68] + value);
        double delta = propValue - value;
        double epsilon = 1.0E-8D;
        return operator == Operator.EQUALS ? Boolean.valueOf(Math.abs(delta) < epsilon) : (operator == Operator.NOT_EQUALS ? Boolean.valueOf(Math.abs(delta) > epsilon) : (operator == Operator.GREATER_THAN ? Boolean.valueOf(delta > epsilon) : (operator == Operator.GREATER_THAN_OR_EQUAL ? Boolean.valueOf(delta > -epsilon) : (operator == Operator.LESS_THAN ? Boolean.valueOf(delta < -epsilon) : (operator == Operator.LESS_THAN_OR_EQUAL ? Boolean.valueOf(delta < epsilon) : null)))));
    }

    /**
     * MATCHES and NOT_MATCHES always use a regex; other operators use version ordering when
     * someListElementMatches is true, otherwise case-insensitive equality limited to EQUALS and
     * NOT_EQUALS.
     */
    private static Boolean compareStrings(String propValue, Operator operator, String value, boolean someListElementMatches) {
        SdkLog.logVerboseForced(TAG, STRINGS[45] + getLabel(operator) + STRINGS[46] + propValue + STRINGS[43] + value);
        if (operator == Operator.MATCHES) {
            return matchesPattern(propValue, value);
        } else if (operator == Operator.NOT_MATCHES) {
            Boolean matchResult = matchesPattern(propValue, value);
            return matchResult == null ? null : Boolean.valueOf(!matchResult.booleanValue());
        } else if (!someListElementMatches) {
            if (operator == Operator.EQUALS) {
                return propValue.toLowerCase().equals(value.toLowerCase()) ? Boolean.TRUE : Boolean.FALSE;
            }

            if (operator == Operator.NOT_EQUALS) {
                return !propValue.toLowerCase().equals(value.toLowerCase()) ? Boolean.TRUE : Boolean.FALSE;
            }

            return null;
        } else {
            // Version components that do not fit parseInt throw NumberFormatException, which is
            // logged and turned into an undetermined result.
            try {
                if (operator == Operator.EQUALS) {
                    return compareVersions(propValue, value) == 0 ? Boolean.TRUE : Boolean.FALSE;
                } else if (operator == Operator.NOT_EQUALS) {
                    return compareVersions(propValue, value) != 0 ? Boolean.TRUE : Boolean.FALSE;
                } else if (operator == Operator.GREATER_THAN) {
                    return compareVersions(propValue, value) > 0 ? Boolean.TRUE : Boolean.FALSE;
                } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
                    return compareVersions(propValue, value) >= 0 ? Boolean.TRUE : Boolean.FALSE;
                } else if (operator == Operator.LESS_THAN) {
                    return compareVersions(propValue, value) < 0 ? Boolean.TRUE : Boolean.FALSE;
                } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
                    return compareVersions(propValue, value) <= 0 ? Boolean.TRUE : Boolean.FALSE;
                } else {
                    return null;
                }
            } catch (NumberFormatException ex) {
                SdkLog.logErrorThrowable(TAG, STRINGS[44], ex);
                return null;
            }
        }
    }

    /**
     * The whole property must match (Matcher.matches, not find), ignoring case; an invalid pattern
     * is logged and yields null, which NOT_MATCHES also passes through as null.
     */
    private static Boolean matchesPattern(String propValue, String value) {
        try {
            Pattern re = Pattern.compile(value, Pattern.CASE_INSENSITIVE);
            Matcher m = re.matcher(propValue);
            return Boolean.valueOf(m.matches());
        } catch (PatternSyntaxException ex) {
            SdkLog.logErrorForced(TAG, STRINGS[88] + value);
            return null;
        }
    }

    /**
     * Depth-first over compound children; every other condition, including a compound with no
     * child list, contributes at most one resolved key, and null and empty results are skipped.
     */
    private void collectKeys(Set<String> keys, EvalContext eval) {
        if (this.value != null && this.valueType == ValueType.COMPOUND) {
            Iterator iterator = ((List) this.value).iterator();

            while (iterator.hasNext()) {
                Condition child = (Condition) iterator.next();
                // children that failed to parse are stored as null
                if (child != null) {
                    child.collectKeys(keys, eval);
                }
                if (!flag) {
                    continue;
                }
                break;
            }
        } else {
            String resolvedKey = this.resolveKey(eval);
            if (resolvedKey != null && "".compareTo(resolvedKey) != 0) {
                keys.add(resolvedKey);
            }
        }

    }

    /**
     * Only KeyProvider conditions have a key; others return null, which collectKeys skips. A key
     * name with no entry in the store's values raises RuleException, rethrown unchecked.
     */
    private String resolveKey(EvalContext eval) {
        try {
            if (!(this.provider instanceof KeyProvider)) {
                return null;
            } else {
                String value = null;
                String key = KeyProvider.getKeyName((KeyProvider) this.provider);
                if (key != null) {
                    // The store entry is a URL template that buildUrl fills from the context's
                    // variables and tags with the context's index.
                    value = (String) eval.getStore().getValues().get(key);
                }

                if (value == null) {
                    throw new RuleException(STRINGS[42]);
                } else {
                    return buildUrl(value, eval.getVariables(), eval.getIndex());
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns null when any template variable is missing; otherwise appends the index as a query
     * parameter, and a malformed result surfaces as an unchecked MalformedURLException.
     */
    public static String buildUrl(String urlTemplate, Map<String, Object> variables, int index) {
        try {
            String url = substitute(urlTemplate, variables);
            if (url == null) {
                return null;
            } else {
                URL urlObj = appendParams(new URL(url), STRINGS[89], Integer.toString(index));
                return urlObj.toString();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Replaces each placeholder, whose first capture group names a variable, with the URL-encoded
     * value; the first missing or null variable makes the whole result null rather than leaving a
     * partial URL.
     */
    static String substitute(String url, Map<String, Object> variables) {
        try {
            String result = url;
            Pattern pattern = Pattern.compile(STRINGS[57]);
            Matcher matcher = pattern.matcher(result);

            while (matcher.find()) {
                String varName = matcher.group(1);
                Object varObject = variables.get(varName);
                if (varObject == null) {
                    return null;
                }

                String varValue = URLEncoder.encode(varObject.toString(), STRINGS[56]);
                // replaceFirst resets the matcher, so start(0) read next belongs to the match it
                // replaced; the fresh matcher's region begins just past the inserted text, so an
                // encoded value is never rescanned as a placeholder.
                result = matcher.replaceFirst(varValue);
                int end = matcher.start(0) + varValue.length();
                matcher = pattern.matcher(result);
                matcher.region(end, result.length());
                if (flag) {
                    break;
                }
            }

            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a suffix from the URL-encoded name and value, choosing a prefix by whether the URL
     * already has a query, and appends it to the URL's full text to form a new URL.
     */
    static URL appendParams(URL url, String name, String value) {
        try {
            String query = url.getQuery();
            String paramString = "";
            if (query == null || query.length() == 0) {
                paramString = paramString + "";
            } else {
                paramString = paramString + "";
            }

            paramString = paramString + URLEncoder.encode(name.toString(), STRINGS[81]);
            paramString = paramString + "";
            paramString = paramString + URLEncoder.encode(value.toString(), STRINGS[80]);
            URL result = new URL(url.toString() + paramString);
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Collects into a fresh set, so a key reached from several leaves appears once.
     */
    public Set<String> getKeys(EvalContext eval) {
        HashSet keys = new HashSet();
        this.collectKeys(keys, eval);
        return keys;
    }

    // getKeys throws these without declaring them; callers that catch them call this
    public Set<String> collectReferences(EvalContext eval) throws RuleException, MalformedURLException, UnsupportedEncodingException {
        return getKeys(eval);
    }

    /**
     * Walks both strings match by match, parsing each match as an int, and treats a side that has
     * run out as 0. For example, matches 1,2 against 1,2,3 compare 1=1, 2=2, then 0<3, giving -1;
     * 1,2 against 1,2,0 gives 0.
     */
    static int compareVersions(String versionA, String versionB) {
        Matcher a = NUMBER_PATTERN.matcher(versionA);
        Matcher b = NUMBER_PATTERN.matcher(versionB);
        boolean isFoundA = true;
        boolean isFoundB = true;

        // The loop ends when both sides run out with every pair equal, which means the versions
        // compare as equal.
        while (isFoundA || isFoundB) {
            int intA = 0;
            isFoundA = a.find();
            if (isFoundA) {
                intA = Integer.parseInt(a.group());
            }

            int intB = 0;
            isFoundB = b.find();
            if (isFoundB) {
                intB = Integer.parseInt(b.group());
            }

            if (intA < intB) {
                return -1;
            }

            if (intA > intB) {
                return 1;
            }

            if (flag) {
                break;
            }
        }

        return 0;
    }

    /**
     * IN is TRUE if any entry equals the property, by exact equals or by compare's coercing
     * EQUALS. Null entries and undecidable comparisons make the result undetermined unless a later
     * entry matches. For example, ["b", null] against "a" is null, while [null, "A"] against "a"
     * is TRUE in case-insensitive mode.
     */
    private Boolean evaluateList(Object propValue, boolean someListElementMatches) {
        if (this.valueType != ValueType.LIST) {
            throw new IllegalStateException();
        } else if (this.value == null) {
            return null;
        } else {
            List conditionValues = (List) this.value;
            if (propValue == null) {
                SdkLog.logInfo(TAG, STRINGS[23]);
                return null;
            } else {
                SdkLog.logVerboseForced(TAG, STRINGS[21] + getLabel(this.operator) + STRINGS[20] + propValue + STRINGS[27] + conditionValues);
                Boolean matchFlag = Boolean.FALSE;
                Iterator iterator = conditionValues.iterator();

                while (iterator.hasNext()) {
                    Object conditionValue = iterator.next();
                    if (conditionValue == null) {
                        matchFlag = null;
                        SdkLog.logVerboseForced(TAG, STRINGS[26] + propValue + STRINGS[25]);
                        continue;
                    }

                    // An exact equals short-circuits before the coercing comparison.
                    if (propValue.equals(conditionValue)) {
                        matchFlag = Boolean.TRUE;
                        SdkLog.logVerboseForced(TAG, STRINGS[24] + propValue + STRINGS[22] + conditionValue);
                        if (!flag) {
                            break;
                        }
                    }

                    // Entries are compared with EQUALS regardless of IN or NOT_IN; the operator is
                    // applied only after the scan.
                    Boolean comparisonResult = compare(propValue, Operator.EQUALS, conditionValue, someListElementMatches);
                    if (comparisonResult == null) {
                        matchFlag = null;
                        continue;
                    }

                    if (comparisonResult.booleanValue()) {
                        matchFlag = Boolean.TRUE;
                        if (!flag) {
                            break;
                        }
                    }

                    if (flag) {
                        break;
                    }
                }

                // An undetermined scan stays undetermined for NOT_IN too, rather than being
                // inverted.
                if (matchFlag == null) {
                    return null;
                }

                if (this.operator == Operator.NOT_IN) {
                    return matchFlag.booleanValue() ? Boolean.FALSE : Boolean.TRUE;
                }

                if (this.operator == Operator.IN) {
                    return matchFlag;
                }

                return null;
            }
        }
    }

    /**
     * Expects the provider to yield a Set and reports TRUE when it shares at least one element
     * with the expected strings; the expected set is copied so retainAll does not touch the stored
     * unmodifiable set.
     */
    private Boolean evaluateSet(Object propValue) {
        if (this.valueType != ValueType.SET) {
            throw new IllegalStateException();
        } else if (this.value == null) {
            return null;
        } else {
            Set set = (Set) this.value;
            if (propValue == null) {
                SdkLog.logInfo(TAG, STRINGS[28]);
                return null;
            } else {
                SdkLog.logVerboseForced(TAG, STRINGS[31] + getLabel(this.operator) + STRINGS[29] + propValue + STRINGS[30] + set);
                Set value = (Set) propValue;
                HashSet copy = new HashSet(set);
                copy.retainAll(value);
                return new Boolean(!copy.isEmpty());
            }
        }
    }

    /**
     * The provider value is taken as a list of maps; the condition is TRUE as soon as one element
     * gives a non-negative count from countMatches against the expected map, and FALSE if none
     * does, including an empty list.
     */
    private Boolean evaluateMap(Object propValue) {
        if (this.valueType != ValueType.MAP) {
            throw new IllegalStateException();
        } else if (this.operator != Operator.MAP_MATCHES) {
            SdkLog.logWarningForced(TAG, STRINGS[62] + this.operator);
            return null;
        } else if (this.value == null) {
            return null;
        } else {
            Map conditionMap = (Map) this.value;
            // The cast happens before the null check, which is harmless because casting null
            // succeeds.
            List propList = (List) propValue;
            if (propValue == null) {
                SdkLog.logInfo(TAG, STRINGS[63]);
                return null;
            } else {
                SdkLog.logVerboseForced(TAG, STRINGS[64] + getLabel(this.operator) + STRINGS[61] + propList + STRINGS[60] + conditionMap);
                JsonMap jsonMap = new JsonMap(conditionMap);
                Iterator iterator = propList.iterator();

                while (iterator.hasNext()) {
                    Map map = (Map) iterator.next();
                    if (jsonMap.countMatches(new JsonMap(map), new NullValueSource()) >= 0) {
                        return Boolean.valueOf(true);
                    }
                    if (flag) {
                        break;
                    }
                }

                return Boolean.valueOf(false);
            }
        }
    }

    /**
     * Combines child results with three-valued logic; an empty child list is undetermined rather
     * than vacuously true or false.
     */
    private Boolean evaluateChildren(EvalContext eval) {
        if (this.valueType != ValueType.COMPOUND) {
            throw new IllegalStateException();
        } else if (this.value == null) {
            return null;
        } else {
            List conditions = (List) this.value;
            if (conditions.size() < 1) {
                SdkLog.logDebugForced(TAG, STRINGS[53]);
                return null;
            } else {
                Boolean result;
                // AND returns FALSE at the first false child; otherwise any null child or
                // undetermined result makes it null. For example, [true, null, false] gives FALSE,
                // while [true, null] gives null.
                if (this.operator == Operator.AND) {
                    result = Boolean.TRUE;
                    Iterator iterator = conditions.iterator();

                    while (iterator.hasNext()) {
                        Condition condition = (Condition) iterator.next();
                        if (condition == null) {
                            result = null;
                            continue;
                        }

                        Boolean childResult = condition.evaluate(eval);
                        if (childResult == null) {
                            result = null;
                            continue;
                        }

                        if (!childResult) {
                            result = Boolean.FALSE;
                            if (!flag) {
                                return result;
                            }
                        }

                        if (flag) {
                            return result;
                        }
                    }

                    return result;
                } else if (this.operator == Operator.OR) {
                    result = Boolean.FALSE;
                    Iterator iterator = conditions.iterator();

                    while (iterator.hasNext()) {
                        Condition condition = (Condition) iterator.next();
                        if (condition == null) {
                            result = null;
                            continue;
                        }

                        Boolean childResult = condition.evaluate(eval);
                        if (childResult == null) {
                            result = null;
                            continue;
                        }

                        if (childResult) {
                            result = Boolean.TRUE;
                            if (!flag) {
                                return result;
                            }
                        }

                        if (flag) {
                            return result;
                        }
                    }

                    return result;
                } else {
                    // NOT requires exactly one child and inverts it, keeping an undetermined child
                    // undetermined.
                    if (this.operator == Operator.NOT) {
                        if (conditions.size() == 1) {
                            Condition condition = (Condition) conditions.get(0);
                            if (condition == null) {
                                return null;
                            } else {
                                Boolean childResult = condition.evaluate(eval);
                                if (childResult == null) {
                                    return null;
                                } else {
                                    return Boolean.valueOf(!childResult.booleanValue());
                                }
                            }
                        }

                        SdkLog.logError(TAG, STRINGS[54]);
                        return null;
                    }

                    // These ask whether the single child is undetermined, and a child that failed
                    // to parse counts as undetermined, so the result is always TRUE or FALSE once
                    // the size check passes.
                    if (this.operator == Operator.IS_NULL || this.operator == Operator.IS_NOT_NULL) {
                        if (conditions.size() != 1) {
                            SdkLog.logError(TAG, STRINGS[51] + getLabel(this.operator) + STRINGS[52]);
                            return null;
                        }

                        Condition condition = (Condition) conditions.get(0);
                        if (condition == null) {
                            return this.operator == Operator.IS_NULL ? Boolean.TRUE : Boolean.FALSE;
                        }

                        Boolean childResult = condition.evaluate(eval);
                        if (childResult == null) {
                            return this.operator == Operator.IS_NULL ? Boolean.TRUE : Boolean.FALSE;
                        }

                        return this.operator == Operator.IS_NULL ? Boolean.FALSE : Boolean.TRUE;
                    }
                }

                // Reached by any compound operator not handled above.
                return null;
            }
        }
    }

    /**
     * Uses value as a property name, or as an operator label for the OPERATOR_ variants, and
     * consults the store or the operator parser rather than a provider.
     */
    private Boolean evaluateProperty(PropertyStore store) {
        if (this.value != null && this.value instanceof String) {
            if (this.operator == Operator.PROPERTY_IS_NULL) {
                return Boolean.valueOf(resolveProperty((String) this.value, store) == null);
            } else if (this.operator == Operator.PROPERTY_IS_NOT_NULL) {
                return Boolean.valueOf(resolveProperty((String) this.value, store) != null);
            } else if (this.operator == Operator.PROPERTY_EXISTS) {
                return Boolean.valueOf(hasProperty((String) this.value, store));
            } else if (this.operator == Operator.PROPERTY_MISSING) {
                return Boolean.valueOf(!hasProperty((String) this.value, store));
            } else if (this.operator == Operator.OPERATOR_SUPPORTED) {
                return Boolean.valueOf(parseOperator((String) this.value) != Operator.UNKNOWN);
            } else if (this.operator == Operator.OPERATOR_UNSUPPORTED) {
                return Boolean.valueOf(parseOperator((String) this.value) == Operator.UNKNOWN);
            } else {
                SdkLog.logWarning(TAG, STRINGS[59] + getLabel(this.operator));
                return null;
            }
        } else {
            // Without a usable name the negative operators are TRUE and the positive ones FALSE,
            // so a missing name reads as absent or unsupported.
            if (this.operator != Operator.PROPERTY_IS_NULL && this.operator != Operator.PROPERTY_MISSING && this.operator != Operator.OPERATOR_UNSUPPORTED) {
                if (this.operator != Operator.PROPERTY_IS_NOT_NULL && this.operator != Operator.PROPERTY_EXISTS && this.operator != Operator.OPERATOR_SUPPORTED) {
                    SdkLog.logWarning(TAG, STRINGS[58] + getLabel(this.operator));
                    return null;
                } else {
                    return Boolean.FALSE;
                }
            } else {
                return Boolean.TRUE;
            }
        }
    }

    /**
     * Only value-bearing types have a provider value; callers guarantee provider is non-null,
     * since evaluate and toJsonWithValue both check it.
     */
    private Object resolveValue(EvalContext eval) {
        if (this.valueType != ValueType.SCALAR && this.valueType != ValueType.LIST && this.valueType != ValueType.MAP && this.valueType != ValueType.SET) {
            throw new IllegalStateException(STRINGS[32]);
        } else {
            Object value = this.provider.evaluate(eval);
            if (value == null) {
                // A null result also triggers reset on the provider before null is returned.
                this.provider.reset();
            }

            return value;
        }
    }

    /**
     * Returns null both for an absent property and for a store lookup that throws
     * RuntimeException, so callers cannot tell missing from failed; both cases are logged.
     */
    static Object resolveProperty(String propertyName, PropertyStore store) {
        if (!hasProperty(propertyName, store)) {
            return null;
        } else {
            try {
                Object property = store.getProperty(propertyName);
                if (property == null) {
                    SdkLog.logDebugForced(TAG, STRINGS[39] + propertyName);
                }

                return property;
            } catch (RuntimeException ex) {
                SdkLog.logErrorThrowable(TAG, STRINGS[41] + propertyName, ex);
                SdkLog.logDebugForced(TAG, STRINGS[40] + propertyName);
                return null;
            }
        }
    }

    /**
     * Thin wrapper that logs a debug message whenever the store reports the property missing.
     */
    private static boolean hasProperty(String propertyName, PropertyStore store) {
        boolean hasProperty = store.hasProperty(propertyName);
        if (!hasProperty) {
            SdkLog.logDebugForced(TAG, STRINGS[83] + propertyName + STRINGS[82]);
        }

        return hasProperty;
    }

    /**
     * Never returns null for a recognised string; unknown strings map to UNKNOWN with a forced
     * warning, which evaluateProperty relies on for the OPERATOR_ checks.
     */
    static Operator parseOperator(String op) {
        Operator operator = Operator.fromString(op);
        if (operator == Operator.UNKNOWN) {
            SdkLog.logWarningForced(TAG, STRINGS[49] + op + STRINGS[50]);
        }

        return operator;
    }

    /**
     * Returns the operator's toString, logging first when it is UNKNOWN so serialized output with
     * an unknown operator is still produced.
     */
    static String getLabel(Operator operator) {
        if (operator == Operator.UNKNOWN) {
            SdkLog.logWarning(TAG, STRINGS[18] + operator + STRINGS[19]);
        }

        return operator.toString();
    }

    /**
     * Operators not in operatorTypes, including UNKNOWN, become INVALID, which evaluate reports as
     * undetermined.
     */
    static ValueType typeOf(Operator operator) {
        if (operatorTypes.containsKey(operator)) {
            return operatorTypes.get(operator);
        } else {
            SdkLog.logWarning(TAG, STRINGS[48] + operator + STRINGS[47]);
            return ValueType.INVALID;
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so T is inferred as RuntimeException at call sites and the
        // original exception is thrown unchanged; the method never returns normally.
        throw (T) thrown;
    }
}
