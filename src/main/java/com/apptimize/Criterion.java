/*
 * Represents one node of a targeting rule tree. The node is parsed from JSON, evaluated against an
 * EvalContext to a three-valued result (TRUE, FALSE, or null for unknown), and written back to
 * JSON. fromJson picks a ValueSource from whichever source field is present, maps the operator to
 * a ValueType through a fixed table, and stores a value whose Java shape depends on that type.
 * evaluate dispatches on the ValueType: scalar, list, set and map comparisons resolve the source
 * first, boolean groups recurse into child criteria, and lookup operators query a ValueLookup. A
 * separate helper path turns key templates into URLs with URL-encoded placeholder values and a
 * timeout query parameter.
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Criterion is a piece of user targeting logic. A Criterion has both a
 * value source and a comparison type.
 */
public class Criterion {
    /**
     * Log tag passed to every ApptimizeLog call in this class.
     */
    static final String TAG = Criterion.class.getSimpleName();
	public static boolean debug;

    /**
     * Set once from typeOf(operator) at construction; every branch of evaluate, toJson and
     * toJsonFor is chosen by it, and it decides the runtime class held in value.
     */
    private ValueType valueType;
    /**
     * Null when the JSON carried no source field; evaluate then returns null for the types that
     * need a source, and toJsonFor writes a null resolved value.
     */
    private ValueSource source;
    private Operator operator;
    /**
     * The shape follows valueType. BOOLEAN_GROUP holds an unmodifiable List of child Criterion
     * whose entries may be null, and ATTRIBUTE_LIST holds an unmodifiable List of String, Number
     * or null. OBJECT holds an unmodifiable Set of String, and OBJECT_LIST an unmodifiable
     * String-to-String Map. ATTRIBUTE and BOOLEAN_GROUP_NO_MATCHERS hold a String or Number; any
     * type may hold null.
     */
    private Object value;
    private ParseContext context;

    /**
     * Fixed operator-to-type table filled by the static block below; typeOf reports any operator
     * absent from it as ValueType.UNRECOGNIZED.
     */
    private static final Map<Operator, ValueType> OPERATOR_TYPES;

    static {
        OPERATOR_TYPES = new HashMap<Operator, ValueType>();
        OPERATOR_TYPES.put(Operator.EQUALS, ValueType.ATTRIBUTE);
        OPERATOR_TYPES.put(Operator.NOT_EQUALS, ValueType.ATTRIBUTE);
        OPERATOR_TYPES.put(Operator.MATCHES_REGEX, ValueType.ATTRIBUTE);
        OPERATOR_TYPES.put(Operator.NOT_MATCHES_REGEX, ValueType.ATTRIBUTE);
        OPERATOR_TYPES.put(Operator.GREATER_THAN, ValueType.ATTRIBUTE);
        OPERATOR_TYPES.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.ATTRIBUTE);
        OPERATOR_TYPES.put(Operator.LESS_THAN, ValueType.ATTRIBUTE);
        OPERATOR_TYPES.put(Operator.LESS_THAN_OR_EQUAL, ValueType.ATTRIBUTE);
        OPERATOR_TYPES.put(Operator.IS_TRUE, ValueType.ATTRIBUTE);
        // Only MATCHES_ANY maps to OBJECT_LIST and only INTERSECTS maps to OBJECT, so the operator
        // checks paired with those types in fromJson, toJson and evaluateAnyMatch hold for every
        // criterion built by fromJson.
        OPERATOR_TYPES.put(Operator.MATCHES_ANY, ValueType.OBJECT_LIST);
        OPERATOR_TYPES.put(Operator.IN, ValueType.ATTRIBUTE_LIST);
        OPERATOR_TYPES.put(Operator.NOT_IN, ValueType.ATTRIBUTE_LIST);
        OPERATOR_TYPES.put(Operator.INTERSECTS, ValueType.OBJECT);
        OPERATOR_TYPES.put(Operator.AND, ValueType.BOOLEAN_GROUP);
        OPERATOR_TYPES.put(Operator.OR, ValueType.BOOLEAN_GROUP);
        OPERATOR_TYPES.put(Operator.NOT, ValueType.BOOLEAN_GROUP);
        // IS_NULL and IS_NOT_NULL take child criteria like AND and OR and test whether the child's
        // result is unknown, whereas the BOOLEAN_GROUP_NO_MATCHERS operators below take a single
        // name and query the lookup.
        OPERATOR_TYPES.put(Operator.IS_NULL, ValueType.BOOLEAN_GROUP);
        OPERATOR_TYPES.put(Operator.IS_NOT_NULL, ValueType.BOOLEAN_GROUP);
        OPERATOR_TYPES.put(Operator.VALUE_IS_NULL, ValueType.BOOLEAN_GROUP_NO_MATCHERS);
        OPERATOR_TYPES.put(Operator.VALUE_IS_NOT_NULL, ValueType.BOOLEAN_GROUP_NO_MATCHERS);
        OPERATOR_TYPES.put(Operator.HAS_KEY, ValueType.BOOLEAN_GROUP_NO_MATCHERS);
        OPERATOR_TYPES.put(Operator.NOT_HAS_KEY, ValueType.BOOLEAN_GROUP_NO_MATCHERS);
        OPERATOR_TYPES.put(Operator.IS_OPERATOR_NAME, ValueType.BOOLEAN_GROUP_NO_MATCHERS);
        OPERATOR_TYPES.put(Operator.IS_NOT_OPERATOR_NAME, ValueType.BOOLEAN_GROUP_NO_MATCHERS);
    }
    
    /**
     * Used only by compareVersions, which walks successive matches of this pattern in each version
     * string and parses each match with Integer.parseInt.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile(decode(""));

    /**
     * Private, so fromJson is the only way to build an instance, which keeps valueType consistent
     * with operator.
     */
    private Criterion(ValueType type, ValueSource source, Operator operator, Object value, ParseContext context) {
        this.valueType = type;
        this.source = source;
        this.operator = operator;
        this.value = value;
        this.context = context;
    }
    
    /**
     * Builds a criterion from one JSON object. An object with two or more source fields is
     * rejected with JSONException, which a parent group turns into a null child.
     */
    public static Criterion fromJson(JSONObject json, ParseContext context) throws JSONException {
        // Parses defensively: child criteria that fail to parse become null
        // entries, and unknown operators yield an unrecognized Criterion.

        ValueSource source = null;
        // Each source field is checked in turn and a later one replaces an earlier one, giving the
        // order key, context, expression, attribute, constant; the count check near the end
        // rejects any object where more than one was present.
        String constant = json.optString(S[22], null);
        if (constant != null) {
            source = new ConstantSource(constant);
        }
        String attribute = json.optString(S[25], null);
        if (attribute != null) {
            source = new AttributeSource(attribute);
        }
        String expression = json.optString(S[32], null);
        if (expression != null) {
            source = new ExpressionSource(expression);
        }
        String contextName = json.optString(S[27], null);
        if (contextName != null) {
            source = new ContextSource(contextName, context);
        }
        String key = json.optString(S[23], null);
        if (key != null) {
            source = new KeySource(key);
        }

        ValueType type;
        Object value;
        // The operator fixes the ValueType through OPERATOR_TYPES, and that type decides which
        // JSON field the value is read from below and what Java shape it is stored in.
        Operator operator = parseOperator(json.optString(S[31]));
        type = typeOf(operator);
        if (type == ValueType.BOOLEAN_GROUP) {
            JSONArray jValues = json.optJSONArray(S[26]);
            if (jValues == null) {
                value = null;
            } else {
                List<Criterion> valueCriteria = new ArrayList<Criterion>();
                // Each child is parsed on its own; a child that throws for any reason is kept as a
                // null placeholder so positions line up, and group evaluation treats it as unknown
                // instead of failing the whole parent.
                for (int i = 0; i != jValues.length(); ++i) {
                    try {
                        Criterion child = fromJson(jValues.getJSONObject(i), context);
                        valueCriteria.add(child);
                    } catch (Exception e) {
                        valueCriteria.add(null);
                    }
                }
                value = Collections.unmodifiableList(valueCriteria);
            }
        } else if (type == ValueType.ATTRIBUTE_LIST) {
            JSONArray jValues = json.optJSONArray(S[29]);
            if (jValues == null) {
                value = null;
            } else {
                List<Object> valueList = new ArrayList<Object>();
                for (int i = 0; i != jValues.length(); ++i) {
                    // JSON nulls and entries that are neither String nor Number become null
                    // entries, which evaluateContainedIn later treats as unknown; for example [1,
                    // true, "a"] is stored as [1, null, "a"].
                    if (jValues.isNull(i)) {
                        valueList.add(null);
                        continue;
                    }
                    Object jObj = jValues.get(i);
                    if (jObj instanceof String || jObj instanceof Number) {
                        valueList.add(jValues.get(i));
                    } else {
                        valueList.add(null);
                    }
                }
                value = Collections.unmodifiableList(valueList);
            }
        } else if (type == ValueType.OBJECT && operator == Operator.INTERSECTS) {
            JSONArray jValues = json.optJSONArray(S[33]);
            if (jValues == null) {
                value = null;
            } else {
                // Numbers are stored in their toString form so the set holds only String or null,
                // e.g. [3, "x"] becomes {"3", "x"}; duplicate entries collapse in the set.
                Set<String> valueSet = new HashSet<String>();
                for (int i = 0; i != jValues.length(); ++i) {
                    if (jValues.isNull(i)) {
                        valueSet.add(null);
                        continue;
                    }
                    Object jObj = jValues.get(i);
                    if (jObj instanceof String) {
                        valueSet.add((String)jValues.get(i));
                    } else if (jObj instanceof Number) {
                        valueSet.add(jValues.get(i).toString());
                    } else {
                        valueSet.add(null);
                    }
                }
                value = Collections.unmodifiableSet(valueSet);
            }
        } else if (type == ValueType.OBJECT_LIST && operator == Operator.MATCHES_ANY) {
            JSONObject jValues = json.optJSONObject(S[21]);
            if (jValues == null) {
                value = null;
            } else {
                // The JSON object is converted to a Map and its values cast to String through
                // SdkUtils before being wrapped read-only.
                value = Collections.unmodifiableMap(SdkUtils.castValues(JsonUtils.toMap(jValues), String.class));
            }
        } else if (type == ValueType.ATTRIBUTE || type == ValueType.BOOLEAN_GROUP_NO_MATCHERS) {
            // org.json's isNull is true both for a missing field and for an explicit JSON null, so
            // either case stores a null value.
            if (json.isNull(S[30])) {
                value = null;
            } else {
                Object jObj = json.get(S[24]);
                if (jObj instanceof String || jObj instanceof Number) {
                    value = jObj;
                } else {
                    // Only strings and numbers are usable values
                    value = null;
                }
            }
        } else {
            // By the operator table this branch is reached only when the type is UNRECOGNIZED; the
            // raw JSON value, of any type or null, is kept as-is so toJson can write it back.
            ApptimizeLog.info(TAG, S[34]);
            value = json.opt(S[20]);
        }

        // The check runs after the value is parsed, so children are already built even when this
        // object is then rejected. For example, an object carrying both a constant and an
        // attribute field counts 2 and throws.
        int sourceTypeCount = SdkUtils.countNonNull(constant, attribute, contextName, expression, key);
        if (sourceTypeCount > 1) {
            throw new JSONException(S[28]);
        }

        return new Criterion(type, source, operator, value, context);
    }
    
    /**
     * Writes the source, the operator name and the value. The field name for the value depends on
     * valueType, mirroring the fields fromJson reads, and a null value writes no value field at
     * all.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        if (source != null) {
            source.writeJson(result);
        }
        result.put(S[82], operatorName(operator));
        
        // Null values can be used with or without a ValueSource
        
        if (value == null) {
            return result;
        }
        
        if (valueType == ValueType.BOOLEAN_GROUP) {
            @SuppressWarnings("unchecked")
            List<Criterion> children = (List<Criterion>) value;
            JSONArray array = new JSONArray();
            // Null placeholders left by failed child parses are written as JSON null, so the array
            // keeps its positions.
            for (Criterion criterion : children) {
                if (criterion == null) {
                    array.put(JSONObject.NULL);
                } else {
                    array.put(criterion.toJson());
                }
            }
            result.put(S[84], array);
            return result;
        }
        if (valueType == ValueType.ATTRIBUTE_LIST) {
            List<?> list = (List<?>) value;
            JSONArray array = new JSONArray();
            for (Object obj : list) {
                array.put(obj);
            }
            result.put(S[81], array);
            return result;
        }
        if (valueType == ValueType.OBJECT) {
            Set<?> set = (Set<?>) value;
            JSONArray array = new JSONArray();
            for (Object obj : set) {
                array.put(obj);
            }
            result.put(S[83], array);
            return result;
        }
        if (valueType == ValueType.OBJECT_LIST && operator == Operator.MATCHES_ANY) {
            Map<?,?> map = (Map<?,?>) value;
            result.put(S[79], new JSONObject(map));
            return result;
        }
        
        // Reached for ATTRIBUTE, BOOLEAN_GROUP_NO_MATCHERS and UNRECOGNIZED values, which are
        // written unchanged.
        result.put(S[80], value);
        return result;
    }
    
    /**
     * Returns null for every type but ATTRIBUTE and ATTRIBUTE_LIST. For those it adds the value
     * the source resolves to in this context, which can be null, and resolving may reset the
     * source when the result is null.
     */
    public JSONObject toJsonFor(EvalContext context) throws JSONException {
        if (valueType != ValueType.ATTRIBUTE && valueType != ValueType.ATTRIBUTE_LIST) {
            return null;
        }
        JSONObject result = toJson();
        result.put(S[46], source == null ? null : resolveValue(context));
        return result;
    }
    
    /**
     * Every element must be non-null, since toJson is called on each one.
     */
    public static JSONArray toJsonArray(List<Criterion> criteria) throws JSONException {
        JSONArray array = new JSONArray();
        for (Criterion c : criteria) {
            array.put(c.toJson());
        }
        return array;
    }
    
    /**
     * Criteria whose type gives no per-context JSON are dropped, so the array can be shorter than
     * the collection.
     */
    public static JSONArray toJsonArrayFor(Collection<Criterion> criteria, EvalContext context) throws JSONException {
        JSONArray array = new JSONArray();
        for (Criterion c : criteria) {
            JSONObject object = c.toJsonFor(context);
            if (object != null) {
                array.put(object);
            }
        }
        return array;
    }
    
    /**
     * Criterion does not override equals or hashCode, so the set holds distinct instances by
     * identity, and a criterion listed twice appears once.
     */
    public static Set<Criterion> filterMatching(List<Criterion> criteria, EvalContext context) {
        Set<Criterion> matching = new HashSet<Criterion>();
        // Only include criteria that return TRUE
        for (Criterion c : criteria) {
            Boolean e = c.evaluate(context);
            if (e != null && e) {
                matching.add(c);
            }
        }
        return matching;
    }
    
    /**
     * Criteria that evaluate to null count as non-matching here, since only TRUE results are
     * removed; each criterion is evaluated once, inside filterMatching.
     */
    public static Set<Criterion> filterNonMatching(List<Criterion> criteria, EvalContext context) {
        // No direct way to do this, but we can just start with a copy and remove all the ones
        // that match.
        Set<Criterion> nonmatching = new HashSet<Criterion>(criteria);
        Set<Criterion> matching = Criterion.filterMatching(criteria, context);
        nonmatching.removeAll(matching);
        return nonmatching;
    }
    
    // Collects the user property keys that this criterion relies on.
    private void collectKeys(Set<String> keys, EvalContext context) {
        // If we are a BOOLEAN_GROUP, we need to recurse into our children.
        if (value != null && valueType == ValueType.BOOLEAN_GROUP) {
            @SuppressWarnings("unchecked")
            List<Criterion> criteriaValue = ((List<Criterion>) value);
            for (Criterion child : criteriaValue) {
                if (child != null) {
                    child.collectKeys(keys, context);
                }
            }
            return;
        }
       
        // Leaf criteria contribute the URL built by resolveKey. A non-key source or an unfilled
        // template gives null and is skipped, while a key with no configured template throws
        // ConfigException out of getKeys.
        String key = resolveKey(context);
        if (key == null) {
            return;
        }
        
        // An empty URL is skipped as well, so it never enters the key set.
        if ("".compareTo(key) == 0) {
            return;
        }
        
        keys.add(key);
    }
    
    /**
     * Returns TRUE, FALSE, or null for unknown. Null comes from an unrecognized operator, a
     * missing source, a source that resolves to null, or any unknown result from the comparison
     * helpers.
     */
    public Boolean evaluate(EvalContext context) {
        if (valueType == ValueType.UNRECOGNIZED) {
            ApptimizeLog.info(TAG, S[18]);
            return null;
        }

        if (valueType == ValueType.ATTRIBUTE
                || valueType == ValueType.ATTRIBUTE_LIST
                || valueType == ValueType.OBJECT_LIST
                || valueType == ValueType.OBJECT)
        {
            if (source == null) {
                ApptimizeLog.warningForced(TAG, S[17]);
                return null;
            }
            
            // isCurrent is passed only to the scalar and list paths, where it switches string
            // comparison: when false, only case-insensitive EQUALS and NOT_EQUALS give an answer.
            boolean isCurrent = source.matches(context);
            Object resolvedValue = resolveValue(context);
            if (resolvedValue == null) {
                return null;
            }

            if (valueType == ValueType.ATTRIBUTE) {
                return evaluateScalar(resolvedValue, isCurrent);
            }
            
            if (valueType == ValueType.ATTRIBUTE_LIST) {
                return evaluateContainedIn(resolvedValue, isCurrent);
            }

            if (valueType == ValueType.OBJECT) {
                return evaluateSetIntersects(resolvedValue);
            }

            // By the operator table the only type left here is OBJECT_LIST.
            return evaluateAnyMatch(resolvedValue);
        }
        
        if (valueType == ValueType.BOOLEAN_GROUP) {
            return evaluateGroup(context);
        }
        
        if (valueType == ValueType.BOOLEAN_GROUP_NO_MATCHERS) {
            // Lookup operators read the context's ValueLookup directly and never use source.
            return evaluateWithLookup(context.getLookup());
        }
        
        ApptimizeLog.error(TAG, S[19] + valueType);
        return null;
    }

    // Can return null
    private Boolean evaluateScalar(Object resolvedValue, boolean isCurrent) {
        // Guards against misuse: evaluate only calls this for ATTRIBUTE, and it has already
        // rejected a null resolved value.
        if (valueType != ValueType.ATTRIBUTE) {
            throw new IllegalStateException();
        }
        if (resolvedValue == null) {
            ApptimizeLog.info(TAG, S[57]);
            return null;
        }
        return compareValues(resolvedValue, operator, value, isCurrent);
    }
    
    /**
     * Compares a resolved value v1 with a stored value v2. A numeric-looking String on either side
     * is first coerced to Double when the other side is a Number. Example: v1 = 3 and v2 = "3.0"
     * becomes 3.0 against 3.0, so EQUALS is TRUE; v1 = "abc" and v2 = 5 stays a String and returns
     * null after a warning.
     */
    private static Boolean compareValues(Object v1, final Operator operator, Object v2, final boolean isCurrent) {
        if (v1 == null) {
            return null;
        }
        
        if (v1 instanceof Number && v2 instanceof String) {
            try {
                v2 = Double.valueOf((String) v2);
            } catch (NumberFormatException e) {
                // Not numeric; keep the string.
            }
        }
        if (v1 instanceof String && v2 instanceof Number) {
            try {
                v1 = Double.valueOf((String) v1);
            } catch (NumberFormatException e) {
                // Not numeric; keep the string.
            }
        }
        
        if (v1 instanceof String) {
            if (v2 == null) {
                ApptimizeLog.warning(TAG, S[4]);
                return null;
            }
            if (!(v2 instanceof String)) {
                ApptimizeLog.warning(TAG, S[3] + v2 + S[10] + v2.getClass() + S[7]);
                return null;
            }
            return compareStrings((String)v1, operator, (String)v2, isCurrent);
        }
        
        if (v1 instanceof Number) {
            if (v2 == null) {
                ApptimizeLog.warning(TAG, S[0]);
                return null;
            }
            if (!(v2 instanceof Number)) {
                ApptimizeLog.warning(TAG, S[8] + v2 + S[1] + v2.getClass() + S[6]);
                return null;
            }
            return compareNumbers(((Number)v1).doubleValue(), operator, ((Number)v2).doubleValue());
        }
        
        // A Boolean with no stored value is meaningful only for IS_TRUE, which returns the
        // resolved Boolean itself.
        if (v1 instanceof Boolean && v2 == null) {
            if (operator == Operator.IS_TRUE) {
                return (Boolean) v1;
            }
            return null;
        }
        
        if (!(v1 instanceof Boolean)) {
            // v1 is a type that cannot be compared.
            return null;
        }
        
        if (!(v2 instanceof String)) {
            return null;
        }
        
        // A stored string equal to S[2] is taken as true and one equal to S[5] as false; any other
        // string gives null.
        if (v2.equals(S[2])) {
            v2 = true;
        } else if (v2.equals(S[5])) {
            v2 = false;
        } else {
            ApptimizeLog.warning(TAG, S[9] + v2);
            return null;
        }
        return compareBooleans((Boolean)v1, operator, (Boolean)v2);
    }
    
    private static Boolean compareStrings(String v1, final Operator operator, final String v2, boolean isCurrent) {
        ApptimizeLog.verboseForced(TAG, S[13] + operatorName(operator) + S[14] + v1 + S[16] + v2);
        // Regex operators are checked first because they apply whether or not the source is
        // current; the remaining operators depend on isCurrent.
        if (operator == Operator.MATCHES_REGEX) {
            return matchesRegex(v1, v2);
        }
        if (operator == Operator.NOT_MATCHES_REGEX) {
            Boolean match = matchesRegex(v1, v2);
            if (match == null) {
                return null;
            }
            return !match;
        }

        // When not current, only case-insensitive equality comparisons are supported.
        if (!isCurrent) {
            if (operator == Operator.EQUALS) {
                return v1.toLowerCase().equals(v2.toLowerCase());
            } else if (operator == Operator.NOT_EQUALS) {
                return !v1.toLowerCase().equals(v2.toLowerCase());
            }
            return null;
        }
        
        
        // With a current source, every ordering goes through compareVersions, so even EQUALS
        // compares the matched parts rather than raw text. A part too large for an int makes
        // Integer.parseInt throw NumberFormatException, which is logged and turned into null.
        try {
            if (operator == Operator.EQUALS) {
                return compareVersions(v1, v2) == 0;
            } else if (operator == Operator.NOT_EQUALS) {
                return compareVersions(v1, v2) != 0;
            } else if (operator == Operator.GREATER_THAN) {
                return compareVersions(v1, v2) > 0;
            } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
                return compareVersions(v1, v2) >= 0;
            } else if (operator == Operator.LESS_THAN) {
                return compareVersions(v1, v2) < 0;
            } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
                return compareVersions(v1, v2) <= 0;
            }
        } catch (NumberFormatException e) {
            ApptimizeLog.error(TAG, S[15], e);
            return null;
        }
        
        return null;
    }
    
    private static Boolean compareBooleans(final boolean v1, final Operator operator, final boolean v2) {
        ApptimizeLog.verboseForced(TAG, S[54] + operatorName(operator) + S[53] + v1 + S[55] + v2);
        // Only EQUALS is supported; any other operator logs and yields null.
        if (operator != Operator.EQUALS) {
            ApptimizeLog.warning(TAG, S[56] + operator);
            return null;
        }
        return v1 == v2;
    }

    private static Boolean compareNumbers(final double v1, final Operator operator, final double v2) {
        ApptimizeLog.verboseForced(TAG, S[35] + operatorName(operator) + S[36] + v1 + S[37] + v2);
        // A tolerance of 1e-8 keeps tiny floating-point errors from flipping the result. Example:
        // v1 = 1.0 and v2 = 1.0 + 1e-9 give a difference of -1e-9, so EQUALS and
        // GREATER_THAN_OR_EQUAL are TRUE while LESS_THAN is FALSE.
        final double difference = v1 - v2;
        final double epsilon = 1.e-8;
        if (operator == Operator.EQUALS) {
            return Math.abs(difference) < epsilon;
        } else if (operator == Operator.NOT_EQUALS) {
            return Math.abs(difference) > epsilon;
        } else if (operator == Operator.GREATER_THAN) {
            return difference > epsilon;
        } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
            return difference > -epsilon;
        } else if (operator == Operator.LESS_THAN) {
            return difference < -epsilon;
        } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
            return difference < epsilon;
        }
        return null;
    }

    /**
     * The pattern is compiled case-insensitively on every call and must match the whole of v1,
     * because Matcher.matches is used. A syntax error in the stored pattern gives null, which
     * NOT_MATCHES_REGEX passes through unchanged.
     */
    private static Boolean matchesRegex(String v1, String v2) {
        try {
            Pattern pattern = Pattern.compile(v2, Pattern.CASE_INSENSITIVE);
            return pattern.matcher(v1).matches();
        } catch (PatternSyntaxException ex) {
            ApptimizeLog.errorForced(TAG, S[47] + v2);
            return null;
        }
    }

    // Can return null
    private Boolean evaluateContainedIn(Object resolvedValue, boolean isCurrent) {
        // Guards against misuse; evaluate only calls this for ATTRIBUTE_LIST.
        if (valueType != ValueType.ATTRIBUTE_LIST) {
            throw new IllegalStateException();
        }

        if (value == null) {
            return null;
        }
        
        @SuppressWarnings("unchecked")
        List<Object> list = (List<Object>)value;
        
        if (resolvedValue == null) {
            ApptimizeLog.info(TAG, S[67]);
            return null;
        }
        
        ApptimizeLog.verboseForced(TAG, S[73] + operatorName(operator) + S[72] + resolvedValue + S[71] + list);
        
        // The resolved value will be compared to each value in the list
        // If none match, and at least 1 list value could not be parsed or was missing, the result is null
        // Otherwise, we get a false result.
        Boolean result = Boolean.FALSE;
        // Worked cases: resolved "5" against [null, "6"] gives null. Against [null, "5"] it gives
        // TRUE, because a match breaks out of the loop and overrides the earlier null. Against
        // ["6"] it gives FALSE.
        for (Object listValue : list) {
            if (listValue == null) {
                result = null;
                ApptimizeLog.verboseForced(TAG, S[69] + resolvedValue + S[70]);
            } else if (resolvedValue.equals(listValue)) {
                result = Boolean.TRUE;
                ApptimizeLog.verboseForced(TAG, S[74] + resolvedValue + S[68] + listValue);
                break;
            } else {
                // Falls back to compareValues so numeric coercion and case rules apply, e.g.
                // resolved 5 matches list entry "5.0"; an unknown comparison makes the result null
                // unless a later entry matches.
                Boolean comparison = compareValues(resolvedValue, Operator.EQUALS, listValue, isCurrent);
                if (comparison == null) {
                    result = null;
                } else if (comparison) {
                    result = Boolean.TRUE;
                    break;
                }
            }
        }
                
        if (result == null) {
            return null;
        }

        // NOT_IN negates the three-valued result, so an unknown IN stays unknown for NOT_IN.
        if (operator == Operator.NOT_IN) {
            return !result;
        } else if (operator == Operator.IN) {
            return result;
        }

        return null;
    }

    // Can return null
    private Boolean evaluateSetIntersects(Object resolvedValue) {
        // Guards against misuse; evaluate only calls this for OBJECT.
        if (valueType != ValueType.OBJECT) {
            throw new IllegalStateException();
        }

        if (value == null) {
            return null;
        }
        
        @SuppressWarnings("unchecked")
        Set<String> values = (Set<String>)value;
        
        if (resolvedValue == null) {
            ApptimizeLog.info(TAG, S[43]);
            return null;
        }
        
        ApptimizeLog.verboseForced(TAG, S[45] + operatorName(operator) + S[42] + resolvedValue + S[44] + values);

        // The resolved value must be a Set; any other type throws ClassCastException here.
        @SuppressWarnings("unchecked")
        Set<String> resolvedSet = (Set<String>)resolvedValue;
        // Intersects a copy so the stored read-only set is untouched. Example: stored {"a","b"}
        // against resolved {"b","c"} leaves {"b"} and gives TRUE.
        Set<String> intersection = new HashSet<String>(values);
        intersection.retainAll(resolvedSet);
        return new Boolean(!intersection.isEmpty());
    }

    private Boolean evaluateAnyMatch(Object resolvedValue) {
        // Guards against misuse; evaluate only calls this for OBJECT_LIST.
        if (valueType != ValueType.OBJECT_LIST) {
            throw new IllegalStateException();
        }

        if (operator != Operator.MATCHES_ANY) {
            ApptimizeLog.warningForced(TAG, S[62] + operator);
            return null;
        }

        if (value == null) {
            return null;
        }
        
        @SuppressWarnings("unchecked")
        Map<String, String> valueMap = (Map<String, String>)value;
        
        @SuppressWarnings("unchecked")
        List<Map<String, String>> resolvedList = (List<Map<String, String>>)resolvedValue;
        
        if (resolvedValue == null) {
            ApptimizeLog.info(TAG, S[59]);
            return null;
        }

        ApptimizeLog.verboseForced(TAG, S[61] + operatorName(operator) + S[63] + resolvedValue + S[60] + valueMap);

        // Returns TRUE for the first resolved map whose KeyValueSet comparison against the stored
        // map gives a non-negative count. Otherwise it returns FALSE, which includes an empty
        // resolved list.
        final KeyValueSet valueSet = new KeyValueSet(valueMap);
        for (final Map<String, String> resolvedItem : resolvedList) {
            final KeyValueSet resolvedSet = new KeyValueSet(resolvedItem);
            if (valueSet.countMatchingValues(resolvedSet, new ComparisonOptions()) >= 0) {
                return true;
            }
        }
        return false;
    }

    private Boolean evaluateGroup(EvalContext context) {
        // Guards against misuse; evaluate only calls this for BOOLEAN_GROUP.
        if (valueType != ValueType.BOOLEAN_GROUP) {
            throw new IllegalStateException();
        }
        
        if (value == null) {
            return null;
        }
        
        @SuppressWarnings("unchecked")
        List<Criterion> criteria = (List<Criterion>) value;
        
        // An empty child list is treated as unknown rather than as the neutral result of AND or
        // OR.
        if (criteria.size() < 1) {
            ApptimizeLog.debugForced(TAG, S[88]);
            return null;
        }

        if (operator == Operator.AND) {
            // Any FALSE child returns FALSE at once; otherwise a null child or null result makes
            // the group null. Example: [TRUE, null, FALSE] gives FALSE, [TRUE, null] gives null,
            // and [TRUE, TRUE] gives TRUE.
            Boolean result = Boolean.TRUE;
            for (Criterion c : criteria) {
                if (c == null) {
                    result = null;
                } else {
                    Boolean cResult = c.evaluate(context);
                    if (cResult == null) {
                        result = null;
                    } else if (!cResult) {
                        return Boolean.FALSE;
                    }
                }
            }
            return result;
        }
        
        if (operator == Operator.OR) {
            // Mirrors AND: any TRUE child wins at once, otherwise an unknown child makes the
            // result null, e.g. [FALSE, null] gives null and [FALSE, FALSE] gives FALSE.
            Boolean result = Boolean.FALSE;
            for (Criterion c : criteria) {
                if (c == null) {
                    result = null;
                } else {
                    Boolean cResult = c.evaluate(context);
                    if (cResult == null) {
                        result = null;
                    } else if (cResult) {
                        return Boolean.TRUE;
                    }
                }
            }
            return result;
        }
        
        if (operator == Operator.NOT) {
            // NOT needs exactly one child and keeps unknown as unknown.
            if (criteria.size() != 1) {
                ApptimizeLog.error(TAG, S[87]);
                return null;
            }
            Criterion c = criteria.get(0);
            if (c == null) {
                return null;
            }
            Boolean result = c.evaluate(context);
            if (result == null) {
                return null;
            }
            return !result;
        }
        
        // These test whether the single child's result is unknown, never its truth: a child that
        // evaluates to FALSE makes IS_NULL FALSE and IS_NOT_NULL TRUE.
        if (operator == Operator.IS_NULL || operator == Operator.IS_NOT_NULL) {
            if (criteria.size() != 1) {
                ApptimizeLog.error(TAG, S[89] + operatorName(operator) + S[86]);
                return null;
            }

            Criterion c = criteria.get(0);
            if (c == null) {
                // A missing child counts as a null result.
                return operator == Operator.IS_NULL;
            }

            Boolean result = c.evaluate(context);
            if (result == null) {
                return operator == Operator.IS_NULL;
            }
            return operator != Operator.IS_NULL;
        }
        
        return null;        
    }
        
    private Boolean evaluateWithLookup(ValueLookup lookup) {
        // When the stored value is not a String name, the operators asserting absence answer TRUE
        // and those asserting presence answer FALSE, without touching the lookup.
        if (value == null || !(value instanceof String)) {
            if (operator == Operator.VALUE_IS_NULL || operator == Operator.NOT_HAS_KEY || operator == Operator.IS_NOT_OPERATOR_NAME) {
                return Boolean.TRUE;
            }
            if (operator == Operator.VALUE_IS_NOT_NULL || operator == Operator.HAS_KEY || operator == Operator.IS_OPERATOR_NAME) {
                return Boolean.FALSE;
            }
            ApptimizeLog.warning(TAG, S[39] + operatorName(operator));
            return null;
        }

        String name = (String) value;
        
        if (operator == Operator.VALUE_IS_NULL) {
            // VALUE_IS_NULL is TRUE when the key is absent, when its value is null, and when
            // reading it throws, since lookupValue returns null in all three cases.
            return (lookupValue(name, lookup) == null);
        } else if (operator == Operator.VALUE_IS_NOT_NULL) {
            return (lookupValue(name, lookup) != null);
        } else if (operator == Operator.HAS_KEY) {
            return hasKey(name, lookup);
        } else if (operator == Operator.NOT_HAS_KEY) {
            return !hasKey(name, lookup);
        } else if (operator == Operator.IS_OPERATOR_NAME) {
            // These test whether the stored name parses as an operator, not anything held in the
            // lookup.
            Operator resultOp = parseOperator(name);
            return resultOp != Operator.UNRECOGNIZED;
        } else if (operator == Operator.IS_NOT_OPERATOR_NAME) {
            Operator resultOp = parseOperator(name);
            return resultOp == Operator.UNRECOGNIZED;
        }
        
        ApptimizeLog.warning(TAG, S[38] + operatorName(operator));
        return null;
    }

    private Object resolveValue(EvalContext evalContext) {
        if (valueType != ValueType.ATTRIBUTE && valueType != ValueType.ATTRIBUTE_LIST
                && valueType != ValueType.OBJECT_LIST && valueType != ValueType.OBJECT)
        {
            throw new IllegalStateException(S[48]);
        }
        // Precondition: source is non-null. evaluate checks this before calling, and toJsonFor
        // checks it itself.
        Object resolvedValue = source.evaluate(evalContext);
        if (resolvedValue == null) {
            // A null result makes the source reset itself before null is returned.
            source.reset();
        }
        return resolvedValue;
    }
    
    /**
     * Returns null when a template placeholder has no value. Otherwise it returns the filled URL
     * with a parameter named by S[85] appended, carrying the timeout in seconds. A malformed
     * result rethrows MalformedURLException unchecked through sneakyThrow.
     */
    public static String buildUrl(final String urlTemplate, final Map<String, Object> inputValues, int timeoutSeconds) {
        String conditionString = fillTemplate(urlTemplate, inputValues);
        if (conditionString == null) {
            return null;
        }
        URL conditionUrl;
        URL pingUrl;
        try {
            conditionUrl = new URL(conditionString);
            pingUrl = appendQuery(conditionUrl, S[85], Integer.toString(timeoutSeconds));
        } catch (final MalformedURLException e) {
            throw sneakyThrow(e);
        }
        return pingUrl.toString();
    }
    
    static String fillTemplate(String urlString, final Map<String, Object> inputValues) {
        // Each match of S[50] supplies its first group as a key into inputValues. A single missing
        // or null value aborts with null rather than leaving a placeholder in the URL. Values are
        // converted with toString and URL-encoded with the charset named in S[49].
        final Pattern percentPattern = Pattern.compile(S[50]);
        Matcher matcher = percentPattern.matcher(urlString);
        while (matcher.find()) {
            final String key = matcher.group(1);
            final Object value = inputValues.get(key);
            if (value == null) {
                return null;
            }

            String encoded;
            try {
                encoded = URLEncoder.encode(value.toString(), S[49]);
            } catch (final UnsupportedEncodingException e) {
                throw sneakyThrow(e);
            }

            urlString = matcher.replaceFirst(encoded);
            // The encoded value may differ in length from the raw value, so
            // re-initialize the matcher to start searching at the end of the
            // encoded value.
            final int encodedEnd = matcher.start(0) + encoded.length();
            matcher = percentPattern.matcher(urlString);
            matcher.region(encodedEnd, urlString.length());
        }

        return urlString;
    }

    /**
     * Append a query parameter to a URL.
     * 
     * @return a new URL containing the query parameter
     */
    static URL appendQuery(final URL url, final String queryParamName, final String queryParamValue) {
        final String query = url.getQuery();
        String between;
        if (query == null || query.length() == 0) {
            between = "";
        } else {
            between = "";
        }
        String queryPart;
        try {
            // The name and value are URL-encoded and appended to the URL's full string form; an
            // encoding or URL error is rethrown unchecked.
            queryPart =
                    between + URLEncoder.encode(queryParamName.toString(), S[78]) + ""
                            + URLEncoder.encode(queryParamValue.toString(), S[77]);
        } catch (final UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
        URL pingUrl;
        try {
            pingUrl = new URL(url.toString() + queryPart);
        } catch (final MalformedURLException e1) {
            throw sneakyThrow(e1);
        }
        return pingUrl;
    }

    /**
     * Logs and returns UNRECOGNIZED for operators absent from OPERATOR_TYPES, which makes evaluate
     * return null and fromJson keep the raw value.
     */
    static ValueType typeOf(Operator operator) {
        if (OPERATOR_TYPES.containsKey(operator)) {
            return OPERATOR_TYPES.get(operator);
        } else {
            ApptimizeLog.warning(TAG, S[75] + operator + S[76]);
            return ValueType.UNRECOGNIZED;
        }
    }
    
    // Resolves the URL for this criterion's key; only KeySources have one.
    private String resolveKey(EvalContext context)
    {
        if (!(source instanceof KeySource)) { return null; }
        
        KeySource keySource = (KeySource)source;
        
        String attributeKey = keySource.getKey();
        String result = null;
        if (attributeKey != null) {
            // The KeySource key names an entry in the config's key templates; a null key or a
            // missing template throws ConfigException, which propagates out of getKeys.
            result = (String)context.getConfig().getKeyTemplates().get(attributeKey);
        }
        if(result == null) {
            throw new ConfigException(S[58]);
        }
        
        // The filled URL is null when the context lacks a template value, and collectKeys then
        // skips it.
        return Criterion.buildUrl(result, context.getTemplateValues(), context.getTimeoutSeconds());
    }
    
    static Operator parseOperator(String s) {
        // Unrecognized text is logged but still returned as UNRECOGNIZED, so each caller decides
        // how to treat it.
        Operator operator = Operator.fromString(s);
        if (operator == Operator.UNRECOGNIZED) {
            ApptimizeLog.warningForced(TAG, S[40] + s + S[41]);
        }
        return operator;
    }

    private static boolean hasKey(String name, ValueLookup lookup) {
        // Absence is logged here, so every lookup path that asks for a missing key leaves a trace.
        boolean result = lookup.hasKey(name);
        if (!result) {
            ApptimizeLog.debugForced(TAG, S[12] + name + S[11]);
        }
        return result;
    }

    // Returns null if the key lookup fails
    static Object lookupValue(String key, ValueLookup lookup) {
        // Presence is checked first so that an absent key and a present key with a null value are
        // logged differently; a RuntimeException from getValue is logged and turned into null.
        if (!hasKey(key, lookup)) {
            return null;
        }
        try {
            Object raw = lookup.getValue(key);
            if (raw == null) {
                ApptimizeLog.debugForced(TAG, S[66] + key);
            }
            return raw;
        } catch (RuntimeException e) {
            ApptimizeLog.error(TAG, S[65] + key, e);
            ApptimizeLog.debugForced(TAG, S[64] + key);
            return null;
        }
    }
    
    /**
     * Returns -1, 0 or 1 by comparing matched parts pairwise, with a side that has run out
     * counting as 0. Example: parts 1, 2 against 1, 2, 0 compare the last 0 with an implicit 0 and
     * return 0, while 1, 10 against 1, 9 returns 1. The loop ends after the round where both sides
     * run out, which compares 0 with 0.
     */
    static int compareVersions(String version1, String version2) {
        Matcher v1 = VERSION_PATTERN.matcher(version1);
        Matcher v2 = VERSION_PATTERN.matcher(version2);
        boolean have1 = true;
        boolean have2 = true;
        while (have1 || have2) {
            int a = 0;
            have1 = v1.find();
            if (have1) {
                a = Integer.parseInt(v1.group());
            }
            int b = 0;
            have2 = v2.find();
            if (have2) {
                b = Integer.parseInt(v2.group());
            }
            
            if (a < b) {
                return -1;
            }
            if (a > b) {
                return 1;
            }
        }
        return 0;
    }
    
    static String operatorName(Operator o) {
        // Logs for UNRECOGNIZED but still returns its toString, so logging and JSON output
        // continue with an unknown operator.
        if (o == Operator.UNRECOGNIZED) {
            ApptimizeLog.warning(TAG, S[51] + o + S[52]);
        }
        return o.toString();
    }
    
    /**
     * Collects key URLs from this criterion and, for boolean groups, from all non-null
     * descendants; may throw ConfigException from resolveKey.
     */
    public Set<String> getKeys(EvalContext context) {
        HashSet<String> result = new HashSet<String>();
        collectKeys(result, context);
        return result;
    }

    // Rethrows a checked exception without wrapping or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the checked exception escapes
        // undeclared. The method never returns normally, and callers write throw sneakyThrow(e) so
        // the compiler sees that path end.
        throw (T) thrown;
    }

    /**
     * Holds every log message and JSON field name used above. The static block fills it once, and
     * its slots are read by index throughout the class.
     */
    private static final String[] S = new String[90];
    static {
        for (int n = 0; n < S.length; n++) {
            S[n] = decode("");
        }
    }

    // Reverses the XOR masking of an embedded string.
    private static String decode(String masked) {
        // Each character is XORed with one of five masks chosen by its index modulo 5, so index 7
        // uses the mask for 7 % 5 = 2. Applying the same masks twice returns the input, and the
        // result is interned.
        char[] chars = masked.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 5) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 72;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 2;
                    break;
                default:
                    mask = 83;
                    break;
            }
            chars[n] = (char) (chars[n] ^ mask);
        }
        return new String(chars).intern();
    }
}
