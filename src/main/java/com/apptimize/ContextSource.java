/*
 * Supplies a value by looking up its key in the evaluation context's value map, and writes that
 * key to JSON. A missing key is logged as a warning and reported as MISSING_CONTEXT_KEY, and the
 * lookup result is still returned.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ContextSource extends ValueSource {
    private static final String[] STRINGS = {
        decode(""),
        decode("")
    };

    private String key;
    private ParseContext parseContext;

    public ContextSource(String key, ParseContext parseContext) {
        this.key = key;
        this.parseContext = parseContext;
    }

    /**
     * Same position-modulo-5 XOR scheme as the tracker's decode, with a different set of masks.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 27;
                    break;
                case 3:
                    mask = 64;
                    break;
                default:
                    mask = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    public Object evaluate(EvalContext ctx) {
        // The missing-key report does not stop evaluation; the lookup below still runs.
        if (!ctx.getValues().containsKey(key)) {
            ApptimizeLog.warning(Criterion.TAG, STRINGS[0]);
            parseContext.getReporter().report(EventType.MISSING_CONTEXT_KEY);
        }

        return ctx.getValues().get(key);
    }

    @Override
    public void reset() {
    }

    @Override
    public void writeJson(JSONObject data) throws JSONException {
        // Only the key is written, under the name held in STRINGS[1].
        data.put(STRINGS[1], key);
    }
}
