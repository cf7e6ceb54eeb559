/*
 * Records a key/value pair by encrypting the value and submitting it to the reporter as a
 * KEY_VALUE event.
 */
package com.apptimize;

/**
 * Utility class for recording key/value pairs to {@link DiagnosticsReporter}.
 */
class KeyValueWriter
{
    public String lastKey;
    final DiagnosticsReporter store;

    KeyValueWriter(final DiagnosticsReporter store)
    {
        this.store = store;
        lastKey = null;
    }

    public void store(final String key, final String value)
    {
        // A null key is dropped silently and leaves lastKey unchanged.
        if (key == null)
        {
            return;
        }
        lastKey = key;
        String encryptedValue;
        // An empty value is stored as empty rather than passed to encryptWithPublicKey.
        if ("".equals(value))
        {
            encryptedValue = "";
        }
        else
        {
            encryptedValue = CryptoUtil.encryptWithPublicKey(value);
        }
        this.store.submit(EventType.KEY_VALUE, new StoreAction(this, key, encryptedValue));
    }
}
