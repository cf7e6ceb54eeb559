/*
 * Runs the view engine end to end: metadata from the test server sets properties on views of the
 * shown activity, and dialogs are tracked while they are shown. setUp builds an activity holding a
 * LinearLayout with one TextView. The test serves two conditions addressing those views and then
 * sets up the SDK. It brings the activity to visible and polls until the padding change lands. It
 * then reports a dialog's show and dismiss to HookRegistry.dispatchInvocation and checks the
 * engine's popups and tracker JSON.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewEngineTest extends BackendCase {
    private static final String APP_KEY = "ViewEngineKey";
    private ActivityController<Activity> controller;
    private LinearLayout box;
    private TextView label;

    @Before
    @Override
    public void setUp() throws Exception {
        super.setUp();
        // Only created here; start, resume and visible come after setup so the SDK sees the
        // activity come up.
        controller = Robolectric.buildActivity(Activity.class).create();
        box = new LinearLayout(controller.get());
        label = new TextView(controller.get());
        box.addView(label);
        controller.get().setContentView(box);
    }

    @Test
    public void metadataChangesReachTheViewsOfTheShownActivityAndItsDialogs() throws Exception {
        JSONObject metadata = new JSONObject().put("priority", 1).put("conditions", new JSONArray()
                .put(condition(box, "paddingBottom", 12)).put(condition(label, "gravity", Gravity.BOTTOM)));
        server.put(SdkConfig.METADATA_PATH + APP_KEY, metadata.toString());
        Apptimize.setup(RuntimeEnvironment.getApplication(), APP_KEY, new ApptimizeOptions().setServerUrl(server.address()));
        controller.start().resume().visible();
        // The download and apply happen asynchronously, so this polls up to 500 times with 10 ms
        // sleeps, roughly five seconds, until the padding arrives.
        for (int i = 0; i < 500 && box.getPaddingBottom() != 12; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(12, box.getPaddingBottom());
        // Only the vertical gravity bits are compared.
        assertEquals(Gravity.BOTTOM, label.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);

        ViewEngine engine = Apptimize.core.viewEngine;
        // One tracker entry for the activity alone; while the dialog is shown there are two.
        assertEquals(1, engine.getTrackersJson(controller.get()).length());

        Dialog dialog = new Dialog(controller.get());
        dialog.setContentView(new TextView(controller.get()));
        dialog.show();
        // The show call is reported to HookRegistry by hand, so the engine learns of the dialog
        // this way.
        HookRegistry.dispatchInvocation(dialog, Dialog.class.getMethod("show"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.getPopupObjects().contains(dialog));
        assertEquals(2, engine.getTrackersJson(controller.get()).length());
        dialog.dismiss();
        // Dismissal is reported the same way and has to take the dialog out of the popup list.
        HookRegistry.dispatchInvocation(dialog, Dialog.class.getMethod("dismiss"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(engine.getPopupObjects().contains(dialog));
    }

    // A condition without criteria whose change sets one property of the view, addressed by its path from the window.
    private static JSONObject condition(View view, String property, Object value) throws Exception {
        List<PropertyMap> path = new ArrayList<>();
        // Climbs from the view through its parents while the parent is a View, stopping at the
        // first parent that is not one.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // The index is the view's position in its parent, or null when the parent is not a
            // ViewGroup.
            Integer index = v.getParent() instanceof ViewGroup ? ((ViewGroup) v.getParent()).indexOfChild(v) : null;
            // Inserting at the front leaves the path ordered from the outermost view down to the
            // target.
            path.add(0, NodeFactory.create(v.getClass(), ViewTreeNodeImpl.strings[4], index));
        }
        // The Activity scope is placed first, ahead of every view node.
        path.add(0, ScopeFactory.create("", Activity.class, null));
        JSONObject item = new JSONObject().put("property", property).put("value", value);
        JSONObject change = new JSONObject().put("path", PropertyMap.toJsonArray(path)).put("items", new JSONArray().put(item));
        // An empty "any" array gives the condition no criteria.
        return new JSONObject().put("any", new JSONArray()).put("change", change);
    }
}
