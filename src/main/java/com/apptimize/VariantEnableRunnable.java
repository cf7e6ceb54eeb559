/*
 * Enables one variant by id through the global controller's variants after a guard check. When no
 * controller exists, it logs a forced warning instead; here the guard uses message 1 and the
 * warning uses message 0.
 */
package com.apptimize;

class VariantEnableRunnable extends ApptimizeTask {
    /**
     * Source of the variant id, read only when the task runs.
     */
    final VariantEnableDispatch dispatch;

    private static final String[] VARIANT_ENABLE_MESSAGES = new String[] {
            decode(""),
            decode("")
    };

    VariantEnableRunnable(VariantEnableDispatch dispatch) {
        this.dispatch = dispatch;
    }

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        int[] key = {102, 29, 45, 93, 102};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        // Interning makes equal decoded strings share one canonical instance.
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // A true result from the guard's log call ends the task before anything is enabled.
        if (Apptimize.guard != null && Apptimize.guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, VARIANT_ENABLE_MESSAGES[1]))
            return;
        // Without a controller the enable request is dropped after the forced warning.
        if (Apptimize.controller == null) {
            ApptimizeLog.warningForced(Apptimize.TAG, VARIANT_ENABLE_MESSAGES[0]);
            return;
        }
        Apptimize.controller.getVariants().enable(dispatch.variantId);
    }
}
