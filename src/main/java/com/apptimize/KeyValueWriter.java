package com.apptimize;

/**
 * Utility class for recording key/value pairs to {@link PreferenceStore}.
 */
class KeyValueWriter
{
    public String lastKey;
    final PreferenceStore store;

    KeyValueWriter(final PreferenceStore store)
    {
        this.store = store;
        lastKey = null;
    }

    public void store(final String s, final String s2)
    {
        if (s == null)
        {
            return;
        }
        lastKey = s;
        String SHA256withRSA;
        if ("".equals(s2))
        {
            SHA256withRSA = "";
        }
        else
        {
            SHA256withRSA = CryptoUtil.encryptWithPublicKey(s2);
        }
        this.store.submit(EventType.KEY_VALUE, new StoreAction(this, s, SHA256withRSA));
    }
}
