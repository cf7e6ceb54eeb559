/*
 * Disables one variant by id through the global controller's variants after a guard check. When no
 * controller exists, it logs a forced warning instead.
 */
package com.apptimize;

class VariantDisableRunnable extends ApptimizeTask {
  private static final String[] VARIANT_DISABLE_MESSAGES = new String[] {
      decode(""),
      decode("")
  };

  final VariantDisableDispatch dispatch;

  VariantDisableRunnable(VariantDisableDispatch dispatch) {
    this.dispatch = dispatch;
  }

  // Strings are stored XOR-encoded with a repeating five-value key
  private static String decode(String encoded) {
    // Character i is combined with key[i % 5], so the sixth character reuses the first key value.
    int[] key = {55, 103, 81, 115, 118};
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ key[i % key.length]);
    }
    return new String(chars).intern();
  }

  @Override
  public void run() {
    // A true result from the guard's log call ends the task before anything is disabled.
    if (Apptimize.guard != null && Apptimize.guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, VARIANT_DISABLE_MESSAGES[0])) {
      return;
    }
    // Without a controller there is nothing to disable, so the request is dropped after the
    // warning.
    if (Apptimize.controller == null) {
      ApptimizeLog.warningForced(Apptimize.TAG, VARIANT_DISABLE_MESSAGES[1]);
      return;
    }
    Apptimize.controller.getVariants().disable(dispatch.variantId);
  }
}
