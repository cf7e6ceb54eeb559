/*
 * Condition value source bound to one attribute name in the evaluation context's attributes.
 * evaluate looks the value up through Criterion.lookupValue, matches only checks that the
 * attribute exists, writeJson stores the name under a key from the decoded string table, and reset
 * only logs the name. The static initializer fills that table once at class load, so instance
 * methods always see decoded entries.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class AttributeSource extends BaseCondition
{
    private static final String[] strings;
    private String attribute;

    static
    {
        // strings[i] holds the decoded form of encoded[i], so the indexes used below must stay in
        // step with this array.
        final String[] encoded = { "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            strings[index] = decode(encoded[index]);
        }
    }

    // Reverses the XOR obfuscation applied to the string table.
    private static String decode(final String s)
    {
        final char[] chars = s.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            final int key;
            // The key depends only on the character's position modulo five; for example, position
            // 7 gives 7 % 5 = 2 and uses 57, the same key as position 2.
            switch (index % 5)
            {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        // Interning lets equal table entries share one String instance.
        return new String(chars).intern();
    }

    public AttributeSource(String attribute)
    {
        this.attribute = attribute;
    }

    @Override
    public Object evaluate(final EvalContext evalContext)
    {
        return Criterion.lookupValue(this.attribute, evalContext.getAttributes());
    }

    @Override
    public void writeJson(final JSONObject jsonObject) throws JSONException
    {
        jsonObject.put(AttributeSource.strings[0], this.attribute);
    }

    @Override
    public boolean matches(EvalContext evalContext) {
        return evalContext.getAttributes().hasAttribute(this.attribute);
    }

    @Override
    public void reset() {
        // Logs only; the attribute field keeps its value.
        ApptimizeLog.info(Criterion.TAG, strings[2] + this.attribute + strings[1]);
    }
}
