package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger done = new AtomicInteger();
    private final ApptimizeTask callback = new ApptimizeTask() {
        @Override
        public void run() {
            done.incrementAndGet();
        }
    };
    private BackendServer backend;
    private ImageLoader loader;

    @Before
    public void setUp() throws Exception {
        DashboardLinkTest.name(ImageLoader.class, true);
        DashboardLinkTest.name(DrawableUriMapper.class, "uriStrings", true);
        backend = new BackendServer();
        Apptimize.setup(context, "ImageKey", new ApptimizeOptions().setServerUrl(backend.address()));
        loader = Apptimize.core.imageLoader;
    }

    @After
    public void tearDown() throws Exception {
        DashboardLinkTest.name(ImageLoader.class, false);
        DashboardLinkTest.name(DrawableUriMapper.class, "uriStrings", false);
        StartTest.restart();
        backend.stop();
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    private static ConfigBuilder metadata(URI image) throws Exception {
        JSONObject change = new JSONObject().put("path", new JSONArray())
                .put("items", new JSONArray().put(new JSONObject().put("property", "image").put("value", image.toString())));
        JSONObject config = new JSONObject().put("conditions", new JSONArray().put(new JSONObject().put("any", new JSONArray()).put("change", change)));
        return ConfigBuilder.fromJson(config, Apptimize.core.loadQueue);
    }

    private void await(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void anImageTheDashboardSendsAsADataUriIsDecodedWithoutADownload() throws Exception {
        loader.setDiskCache(new DiskCache(null, null, null, new ActivityTracker()));
        URI image = URI.create("k4:preview");
        loader.loadImages(metadata(image).e(), callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, done.get());

        loader.handleResponse(new JSONObject().put("k23", image.toString())
                .put("k27", "k15" + Base64.encodeToString(png(5, 4), Base64.NO_WRAP)));
        await(() -> done.get() == 1);
        assertEquals(5, ((BitmapDrawable) loader.createWorker().getDrawable(image)).getBitmap().getWidth());
    }

    @Test
    public void drawablesComeOutAsJsonAndOthersAreRefused() throws Exception {
        BitmapDrawable bitmap = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, bitmap);
        DrawableMapper mapper = loader.createWorker();

        JSONObject json = DrawableWrapper.wrapDrawable(states).toJson(mapper);
        JSONObject state = json.getJSONArray("states").getJSONObject(0);
        assertEquals(android.R.attr.state_pressed, state.getJSONArray("state").getInt(0));
        assertSame(bitmap, mapper.getDrawable(URI.create(state.getJSONObject("drawable").getString("uri"))));
        assertEquals("empty", DrawableWrapper.wrapDrawable(null).toJson(mapper).getString("type"));
        try {
            DrawableWrapper.wrapDrawable(new GradientDrawable());
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof UnsupportedDrawableException);
        }
    }
}
