/*
 * Reads a value from the core Environment on whatever thread runs the task and stores it in a
 * shared AtomicReference for the caller. It writes nothing when the guard's log call returns true
 * or when core is null, so the reference then keeps its earlier value.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class AnonymousUserIdTask extends ApptimizeTask {

  final private HotfixVariableCollector valueProvider;
  final private AtomicReference returnValue;
  /**
   * Filled once by the static initializer; index 1 is the verbose log text and index 0 the forced
   * warning used when core is absent.
   */
  private static final String[] messages;

  // Decodes the string constants.
  static {
    String[] encoded = {"", ""};
    messages = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        switch (i % 5) {
          case 0:
            mask = 83;
            break;
          case 1:
            mask = 102;
            break;
          case 2:
            mask = 53;
            break;
          case 3:
            mask = 56;
            break;
          default:
            mask = 56;
            break;
        }
        chars[i] = (char) (chars[i] ^ mask);
      }
      messages[n] = new String(chars).intern();
    }
  }

  AnonymousUserIdTask(HotfixVariableCollector valueProvider, AtomicReference returnValue) {
    this.valueProvider = valueProvider;
    this.returnValue = returnValue;
  }

  @Override
  public void run() {
    // A true result from the guard's log call ends the task before the core is read.
    if (Apptimize.guard != null) {
      if (Apptimize.guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, messages[1])) {
        return;
      }
    }
    if (Apptimize.core == null) {
      ApptimizeLog.warningForced(Apptimize.TAG, messages[0]);
      return;
    }
    returnValue.set(Apptimize.core.readValue());
  }
}
