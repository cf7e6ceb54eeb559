/*
 * Stops the controller of the running core. If the guard's verbose log call returns true, the task
 * returns without stopping anything. If there is no core, it logs a forced warning and returns.
 */
package com.apptimize;

class ShutdownTask extends ApptimizeTask {

  final private ShutdownScheduler scheduler;
  /**
   * Two strings decoded at class load; each character of each string is XORed with a mask chosen
   * by its index modulo 5.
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
            mask = 24;
            break;
          case 1:
            mask = 98;
            break;
          case 2:
            mask = 59;
            break;
          case 3:
            mask = 113;
            break;
          default:
            mask = 53;
            break;
        }
        chars[i] = (char) (chars[i] ^ mask);
      }
      messages[n] = new String(chars).intern();
    }
  }

  ShutdownTask(ShutdownScheduler scheduler) {
    this.scheduler = scheduler;
  }

  @Override
  public void run() {
    if (Apptimize.guard != null) {
      // A true result from the guard's log call ends the task before the core is checked.
      if (Apptimize.guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, messages[1])) {
        return;
      }
    }
    // With no core there is no controller to stop, so the first message is logged as a forced
    // warning and the task returns.
    if (Apptimize.core == null) {
      ApptimizeLog.warningForced(Apptimize.TAG, messages[0]);
      return;
    }
    Apptimize.core.getController().stop();
  }
}
