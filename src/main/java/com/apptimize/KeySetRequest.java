/*
 * Reads the response whole as UTF-8, splits it at newlines, trims each line and keeps the
 * non-blank ones in a set, so "a\r\n\nb\n" gives {a, b} and repeated keys collapse into one.
 */
package com.apptimize;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

// A key set is served as one key a line.
class KeySetRequest extends ApiRequest<Set<String>> {
    KeySetRequest(ApiClient client, String url) {
        super(client);
        this.url = url;
        this.name = KeySetRequest.class.getSimpleName();
    }

    @Override
    public Set<String> parse(InputStream inputStream) {
        Set<String> keys = new HashSet<>();
        for (String line : new String(CryptoUtil.readAll(inputStream), StandardCharsets.UTF_8).split("\n")) {
            if (!line.trim().isEmpty()) {
                keys.add(line.trim());
            }
        }
        return keys;
    }
}
