/*
 * Tests three pieces of the view rules in isolation: property bindings, VariantTree selection and
 * JSON value converters. Bindings are registered in a BindingRegistry and looked up by a view and
 * a property name, then used to set and read values. The tree is filled with ChangeEntry objects
 * that each set "text" under the activity scope plus one view scope. It is then filtered for an
 * activity and queried for a node with a property resolver. values() lists the text values of the
 * selected changes in their returned order.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every change path begins with this scope, so filtering with it keeps them all.
     */
    private final PropertyMap activity = ScopeFactory.create("", Activity.class, null);

    @Test
    public void bindingsAreFoundThroughTheClassHierarchyAndCheckValues() throws JSONException {
        BindingRegistry registry = new BindingRegistry();
        TextBindings.register(registry);
        PaddingBindings.register(registry);
        Button button = new Button(context);
        // Saved so the test can check that setting gravity changes only the vertical bits.
        int horizontal = button.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;

        // A Button gets the gravity binding registered by TextBindings, found through its class
        // hierarchy.
        PropertyKey gravity = registry.findBinding(button, "gravity");
        gravity.setValue(button, 80);
        assertEquals(Gravity.BOTTOM, button.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(horizontal, button.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // Neither 5 nor the string "48" is taken: the value read back is still 80 after both.
        gravity.setValue(button, 5);
        gravity.setValue(button, "48");
        assertEquals(80, gravity.getValue(button));

        PropertyKey padding = registry.findBinding(button, "paddingBottom");
        padding.setValue(button, 12);
        assertEquals(12, button.getPaddingBottom());
        assertEquals(12, padding.getValue(button));
        // A plain View has no gravity binding, so the lookup returns null.
        assertNull(registry.findBinding(new View(context), "gravity"));
    }

    @Test
    public void selectionKeepsMatchingScopesMostSpecificFirst() {
        PropertyMap anyText = scope("", TextView.class.getName());
        // Three scopes: any TextView, the TextView at index 0, and a TextView whose text is "Hi".
        PropertyMap firstText = scope("", TextView.class.getName(), "index", 0);
        PropertyMap greeting = scope("", TextView.class.getName(), "text", "Hi");
        VariantTree tree = VariantTree.createEmpty();
        tree.applyChanges(Arrays.asList(change(anyText, "any"), change(firstText, "first"), change(greeting, "greeting")));

        VariantTree inActivity = tree.filterFor(activity, new ComparisonOptions());
        // Node 0 matches the index scope and the general one, with the more specific first; node 1
        // matches only the general one.
        assertEquals(Arrays.asList("first", "any"), values(inActivity.select(node(0), key -> null)));
        assertEquals(Arrays.asList("any"), values(inActivity.select(node(1), key -> null)));
        // Once the resolver answers "Hi" for "text", the text scope matches as well and is placed
        // ahead of the general one.
        assertEquals(Arrays.asList("greeting", "any"), values(inActivity.select(node(1), key -> key.equals("text") ? "Hi" : null)));
        // A View node matches no TextView scope, and filtering for a Button scope drops every
        // change, because all paths start with the Activity scope.
        assertTrue(inActivity.select(NodeFactory.create(View.class, "index", 0), key -> null).isEmpty());
        assertTrue(tree.filterFor(ScopeFactory.create("", Button.class, null), new ComparisonOptions()).isEmpty());

        // A second applyChanges replaces the earlier changes rather than adding to them, so node 0
        // now yields only "again".
        tree.applyChanges(Collections.singletonList(change(anyText, "again")));
        assertEquals(Arrays.asList("again"), values(tree.filterFor(activity, new ComparisonOptions()).select(node(0), key -> null)));
    }

    @Test
    public void convertersAcceptOnlyMappedNumbersAndRoundColorChannels() throws JSONException {
        JsonIntConverter converter = new JsonIntConverter(new JSONObject().put("top", 48).put("bottom", 80));
        // The double 80.0 is taken as the mapped value 80; 17 is not in the mapping and throws.
        assertEquals(Integer.valueOf(80), converter.deserialize(80.0));
        try {
            converter.deserialize(17);
            fail();
        } catch (JSONException expected) {
        }
        // A channel value of 0.6 becomes 153, since 0.6 × 255 = 153, for each channel of both the
        // integer color and the ColorStateList default.
        int color = new IntegerColorConverter().deserialize(new JSONObject().put("", 0.6));
        assertEquals(Color.rgb(153, 153, 153), color);
        assertEquals(Color.rgb(153, 153, 153), new ColorStateListConverter().deserialize(new JSONObject().put("", 0.6)).getDefaultColor());
    }

    /**
     * Arguments alternate between a key and its value; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static PropertyMap scope(Object... pairs) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], pairs[i + 1]);
        }
        return new PropertyMap(values);
    }

    private static PropertyMap node(int index) {
        return NodeFactory.create(TextView.class, "index", index);
    }

    private ChangeEntry change(PropertyMap view, String text) {
        List<ChangeItem> items = new ArrayList<>();
        items.add(new PropertyChange("text", text, null));
        // The path is the activity scope followed by the view scope, with one "text" change whose
        // third argument is null.
        return new ChangeEntry(Arrays.asList(activity, view), items);
    }

    private static List<Object> values(VariantTree tree) {
        List<Object> values = new ArrayList<>();
        for (PropertyChange renderer : tree.getPropertyChanges()) {
            values.add(renderer.getValue());
        }
        return values;
    }
}
