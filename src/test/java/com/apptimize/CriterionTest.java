/*
 * Unit tests for Criterion evaluation against one fixed EvalContext, whose attributes are age 30,
 * name Ann, vip true, a set of groups and a list of one map. Criteria are built through the
 * private constructor by reflection, so type, source, operator and value can each be set directly.
 * evaluate returns true, false or null, with null marking a rule that cannot be decided. The group
 * tests show how AND, OR, NOT and the null checks combine such three-valued children.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CriterionTest {
    private final EvalContext ctx;

    public CriterionTest() {
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("age", 30);
        attributes.put("name", "Ann");
        attributes.put("vip", true);
        attributes.put("groups", new HashSet<String>(Arrays.asList("a", "b")));
        attributes.put("items", Collections.singletonList(Collections.singletonMap("k", "v")));
        // Only the attributes map matters to these criteria; a name absent from it reads as
        // missing.
        ctx = new EvalContext("u", "anon", attributes, null, null, null, new HashMap<String, Object>(), -1);
    }

    private static Criterion make(ValueType type, ValueSource source, Operator op, Object value) throws Exception {
        // The constructor is not public, hence getDeclaredConstructor and setAccessible; the
        // ParseContext passed is null.
        Constructor<Criterion> c = Criterion.class.getDeclaredConstructor(ValueType.class, ValueSource.class, Operator.class, Object.class, ParseContext.class);
        c.setAccessible(true);
        return c.newInstance(type, source, op, value, null);
    }

    private Boolean attr(String name, Operator op, Object value) throws Exception {
        return make(ValueType.ATTRIBUTE, new AttributeSource(name), op, value).evaluate(ctx);
    }

    private Boolean constant(String constant, Operator op, Object value) throws Exception {
        return make(ValueType.ATTRIBUTE, new ConstantSource(constant), op, value).evaluate(ctx);
    }

    private Criterion group(Operator op, Criterion... children) throws Exception {
        return make(ValueType.BOOLEAN_GROUP, null, op, Arrays.asList(children));
    }

    @Test
    public void hiddenKeysLeaveRulesUnreadable() throws Exception {
        try {
            // A JSONException is the expected outcome, while an empty object parses into a
            // criterion that evaluates to null.
            Criterion.fromJson(new JSONObject().put("", "x"), null);
            fail();
        } catch (JSONException expected) {
        }
        assertNull(Criterion.fromJson(new JSONObject(), null).evaluate(ctx));
    }

    @Test
    public void comparesNumbers() throws Exception {
        // The string "18" is compared as a number, and 30.000000001 still counts as equal to 30. A
        // non-numeric value or a regex operator on a number gives null, not false.
        assertEquals(true, attr("age", Operator.GREATER_THAN_OR_EQUAL, "18"));
        assertEquals(false, attr("age", Operator.LESS_THAN, 30));
        assertEquals(true, attr("age", Operator.EQUALS, 30.000000001));
        assertEquals(true, constant("5", Operator.GREATER_THAN, 3));
        assertNull(attr("age", Operator.EQUALS, "abc"));
        assertNull(attr("age", Operator.MATCHES_REGEX, 3));
    }

    @Test
    public void comparesStrings() throws Exception {
        // String equality ignores case, and string ordering is undecidable. The pattern "a.n"
        // matching "Ann" shows that regex matching ignores case too, and the invalid pattern "("
        // gives null instead of throwing.
        assertEquals(true, constant("Foo", Operator.EQUALS, "foo"));
        assertEquals(false, constant("Foo", Operator.NOT_EQUALS, "FOO"));
        assertNull(constant("Foo", Operator.GREATER_THAN, "a"));
        assertEquals(true, attr("name", Operator.MATCHES_REGEX, "a.n"));
        assertEquals(true, attr("name", Operator.NOT_MATCHES_REGEX, "b.*"));
        assertNull(attr("name", Operator.MATCHES_REGEX, "("));
        // version comparison of a present attribute rests on the hidden pattern
        assertNull(attr("name", Operator.EQUALS, "Ann"));
        assertNull(attr("missing", Operator.EQUALS, "x"));
    }

    @Test
    public void comparesBooleans() throws Exception {
        // IS_TRUE ignores the value, while comparing a boolean with a non-boolean string or a
        // number gives null.
        assertEquals(true, attr("vip", Operator.IS_TRUE, null));
        assertNull(attr("vip", Operator.EQUALS, "maybe"));
        assertNull(attr("vip", Operator.EQUALS, 1));
    }

    @Test
    public void listsSetsAndMaps() throws Exception {
        // Age 30 matches "30", so IN is true despite the null entry. NOT_IN with a null entry and
        // no match is undecidable, and without the null it is true.
        Criterion in = make(ValueType.ATTRIBUTE_LIST, new AttributeSource("age"), Operator.IN, Arrays.asList(null, "x", "30"));
        assertEquals(true, in.evaluate(ctx));
        Criterion notIn = make(ValueType.ATTRIBUTE_LIST, new AttributeSource("age"), Operator.NOT_IN, Arrays.asList(null, 31));
        assertNull(notIn.evaluate(ctx));
        Criterion notIn2 = make(ValueType.ATTRIBUTE_LIST, new AttributeSource("age"), Operator.NOT_IN, Arrays.asList(31, 32));
        assertEquals(true, notIn2.evaluate(ctx));
        // The sets share "b", so INTERSECTS is true; {"c"} shares nothing.
        Criterion meets = make(ValueType.OBJECT, new AttributeSource("groups"), Operator.INTERSECTS, new HashSet<String>(Arrays.asList("b", "c")));
        assertEquals(true, meets.evaluate(ctx));
        Criterion misses = make(ValueType.OBJECT, new AttributeSource("groups"), Operator.INTERSECTS, Collections.singleton("c"));
        assertEquals(false, misses.evaluate(ctx));
        Criterion any = make(ValueType.OBJECT_LIST, new AttributeSource("items"), Operator.MATCHES_ANY, Collections.singletonMap("k", "v"));
        assertEquals(true, any.evaluate(ctx));
        Criterion none = make(ValueType.OBJECT_LIST, new AttributeSource("items"), Operator.MATCHES_ANY, Collections.singletonMap("k", "w"));
        assertEquals(false, none.evaluate(ctx));
    }

    @Test
    public void groupsWithNulls() throws Exception {
        // yes is 1 == 1, no is 1 == 2, and unknown always evaluates to null.
        Criterion yes = make(ValueType.ATTRIBUTE, new ConstantSource("1"), Operator.EQUALS, 1);
        Criterion no = make(ValueType.ATTRIBUTE, new ConstantSource("1"), Operator.EQUALS, 2);
        Criterion unknown = make(ValueType.UNRECOGNIZED, null, Operator.UNRECOGNIZED, null);
        // AND is null when no child is false and one is undecidable, but one false child makes it
        // false. OR is true once any child is true. NOT needs exactly one decided child, so two
        // children give null. IS_NULL and IS_NOT_NULL test whether a child evaluates to null, so
        // false counts as not null. An empty or null child list gives null.
        assertNull(group(Operator.AND, yes, unknown).evaluate(ctx));
        assertNull(group(Operator.AND, yes, null).evaluate(ctx));
        assertEquals(false, group(Operator.AND, null, no).evaluate(ctx));
        assertEquals(true, group(Operator.OR, unknown, yes).evaluate(ctx));
        assertNull(group(Operator.OR, null, no).evaluate(ctx));
        assertEquals(true, group(Operator.NOT, no).evaluate(ctx));
        assertNull(group(Operator.NOT, unknown).evaluate(ctx));
        assertNull(group(Operator.NOT, yes, no).evaluate(ctx));
        assertEquals(true, group(Operator.IS_NULL, (Criterion) null).evaluate(ctx));
        assertEquals(true, group(Operator.IS_NULL, unknown).evaluate(ctx));
        assertEquals(false, group(Operator.IS_NOT_NULL, unknown).evaluate(ctx));
        assertEquals(true, group(Operator.IS_NOT_NULL, no).evaluate(ctx));
        assertNull(group(Operator.AND).evaluate(ctx));
        assertNull(make(ValueType.BOOLEAN_GROUP, null, Operator.AND, null).evaluate(ctx));
    }

    @Test
    public void keyLookups() throws Exception {
        // HAS_KEY finds the age attribute; VALUE_IS_NULL holds for a missing name and for a null
        // key.
        assertEquals(true, make(ValueType.BOOLEAN_GROUP_NO_MATCHERS, null, Operator.HAS_KEY, "age").evaluate(ctx));
        assertEquals(true, make(ValueType.BOOLEAN_GROUP_NO_MATCHERS, null, Operator.VALUE_IS_NULL, "missing").evaluate(ctx));
        assertEquals(true, make(ValueType.BOOLEAN_GROUP_NO_MATCHERS, null, Operator.VALUE_IS_NULL, null).evaluate(ctx));
        assertEquals(false, make(ValueType.BOOLEAN_GROUP_NO_MATCHERS, null, Operator.IS_OPERATOR_NAME, "nope").evaluate(ctx));
        // An ATTRIBUTE criterion without a source cannot be decided.
        assertNull(make(ValueType.ATTRIBUTE, null, Operator.EQUALS, "x").evaluate(ctx));
    }

    @Test
    public void aCriterionWithoutSourceIsStillWrittenForTheDashboard() throws Exception {
        // toJsonFor still writes a criterion that cannot be evaluated.
        assertNotNull(make(ValueType.ATTRIBUTE, null, Operator.EQUALS, "x").toJsonFor(ctx));
    }
}
