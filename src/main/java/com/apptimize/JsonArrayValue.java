/*
 * Adapts an ExperimentResults object to the ValueHolder interface for a JSONArray. loadValue reads
 * the results array from it, and applyValue writes an array back through a static setter; both
 * work under one fixed key.
 */
package com.apptimize;

import org.json.JSONArray;

class JsonArrayValue extends ValueHolder<JSONArray> {
    private static final String name = enc("");
    final ExperimentResults results;

    // XOR-decodes an obfuscated string literal.
    private static String enc(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int keyIndex = i % 5;
            chars[i] = (char) (chars[i] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 20 : 56 : 30 : 115 : 65));
        }
        return new String(chars).intern();
    }

    JsonArrayValue(ExperimentResults results) {
        this.results = results;
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public JSONArray loadValue() {
        return this.results.getResultsArray();
    }

    @Override
    public void applyValue(JSONArray value) {
        // A null value is ignored, so the stored results array stays as it was.
        if (value != null) {
            ExperimentResults.setResultsArray(this.results, value);
        }
    }
}
