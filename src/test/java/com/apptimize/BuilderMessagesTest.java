/*
 * Checks that each builder copies the values set on it into the JSON of the message it builds.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuilderMessagesTest {
    @Test
    public void buildersHandTheirValuesToTheirMessages() throws Exception {
        // kind comes from the name given to BuilderContext, while key and attributes come from the
        // setters.
        JSONObject attributes = new AttributesBuilderImpl(new BuilderContext("attributes")).setKey("k")
                .setAttributes(Collections.<String, Object>singletonMap("a", 1)).build().toJson();
        assertEquals("attributes", attributes.getString("kind"));
        assertEquals("k", attributes.getString("key"));
        assertEquals(1, attributes.getJSONObject("attributes").getInt("a"));

        // Two TimeTriple entries must appear as a two-element entries array.
        JSONObject list = new ListBuilderImpl(new BuilderContext("list"))
                .setEntries(Arrays.asList(new TimeTriple(1, 2, 3), new TimeTriple(4, 5, 6))).build().toJson();
        assertEquals(2, list.getJSONArray("entries").length());

        // The default label message must carry the set label under the key read here.
        assertEquals("shown", LabelMessage.createDefault().setLabel("shown").build().toJson().getString(""));
    }
}
