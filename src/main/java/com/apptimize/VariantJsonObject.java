package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object that fills itself at construction with three entries for one variant: its id, the
 * criteria it matched and the criteria it did not match, both taken from the variant record for
 * the given evaluation context. The tracker, id, record and context stay as final fields, so the
 * object carries them along with its JSON content.
 */
class VariantJsonObject extends JSONObject {

    final VariantRecord variant;

    final EvalContext state;

    final ApptimizeTracker tracker;

    final Long variantId;

    private static final String[] strings;

    VariantJsonObject(ApptimizeTracker tracker, Long variantId, VariantRecord variant, EvalContext state) throws JSONException {
        this.tracker = tracker;
        this.variant = variant;
        this.state = state;
        this.variantId = variantId;
        // The id is unboxed here, so a null id throws NullPointerException before any entry is
        // written.
        put(strings[2], this.variantId.longValue());
        // With org.json, putting a null value removes the key, so if either criteria call returns
        // null that entry is simply absent. A JSONException from put leaves construction failed.
        put(strings[1], variant.matchedCriteriaJson(state));
        put(strings[0], variant.unmatchedCriteriaJson(state));
    }

    // Decodes the string table by XOR with a five-value key.
    static {
        // The table has three slots, one for each key written by the constructor, and it is filled
        // once at class load.
        String[] decoded = new String[3];
        for (int index = 0; index < decoded.length; index++) {
            char[] chars = "".toCharArray();
            int position = 0;
            while (position < chars.length) {
                int mask;
                switch (position % 5) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 55;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    default:
                        mask = 117;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
