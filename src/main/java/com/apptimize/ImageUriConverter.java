/*
 * Converts between URI and string and adds every URI it parses to a collector, so each
 * deserialized value is also recorded. payloadConverter gives a JSON-object form in which the URI
 * sits under "uri" and nested state drawables are walked so that their URIs are collected as well.
 */
package com.apptimize;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

class ImageUriConverter implements Converter<String, URI> {
    private final UriCollector collector;

    private ImageUriConverter(UriCollector collector) {
        this.collector = collector;
    }

    static ImageUriConverter create(UriCollector collector) {
        return new ImageUriConverter(collector);
    }

    @Override
    public Class<String> serializedType() {
        return String.class;
    }

    @Override
    public Class<URI> valueType() {
        return URI.class;
    }

    @Override
    public String serialize(URI value) {
        return value.toString();
    }

    @Override
    public URI deserialize(String value) throws JSONException {
        try {
            // Parsing goes through here so the collector sees every URI; a string that is not a
            // URI becomes a JSONException holding the input.
            URI uri = new URI(value);
            collector.add(uri);
            return uri;
        } catch (URISyntaxException e) {
            throw new JSONException(value);
        }
    }

    // the JSON form of a drawable, as DrawableInfo writes it
    Converter<JSONObject, URI> payloadConverter(Object payload) {
        return new Converter<JSONObject, URI>() {
            @Override
            public Class<JSONObject> serializedType() {
                return JSONObject.class;
            }

            @Override
            public Class<URI> valueType() {
                return URI.class;
            }

            @Override
            public JSONObject serialize(URI value) throws JSONException {
                return new JSONObject().put("type", "bitmap").put("uri", value.toString());
            }

            @Override
            public URI deserialize(JSONObject value) throws JSONException {
                // The outer deserialize is named explicitly so that the string form, and so the
                // collector, handle the top-level URI; a missing "uri" gives null.
                URI uri = value.has("uri") ? ImageUriConverter.this.deserialize(value.getString("uri")) : null;
                if (value.has("states")) {
                    for (int i = 0; i < value.getJSONArray("states").length(); i++) {
                        // Recurses into each state's "drawable" only to collect its URIs, and the
                        // results are dropped; for {"states":[{"drawable":{"uri":"a"}}]} the
                        // method returns null while "a" still reaches the collector.
                        deserialize(value.getJSONArray("states").getJSONObject(i).getJSONObject("drawable"));
                    }
                }
                return uri;
            }
        };
    }
}
