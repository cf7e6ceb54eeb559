/*
 * Writes a debug log line under the sync manager's tag and then runs the supplied callback
 * directly on the current thread, so the log entry always comes before the callback's work.
 */
package com.apptimize;

class CompletionTask extends ApptimizeTask {

  final private ApptimizeTask completionCallback;
  final private SyncManager syncManager;
  /**
   * Set once at class load by XORing each character with a mask picked by its index modulo 5.
   */
  private static final String logMessage;

  // Decodes the string constant.
  static {
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      // The masks repeat every five characters, so index 7 uses the same mask as index 2.
      switch (i % 5) {
        case 0:
          mask = 23;
          break;
        case 1:
          mask = 117;
          break;
        case 2:
          mask = 33;
          break;
        case 3:
          mask = 11;
          break;
        default:
          mask = 24;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    logMessage = new String(chars).intern();
  }

  CompletionTask(SyncManager syncManager,
                 ApptimizeTask completionCallback) {
    this.syncManager = syncManager;
    this.completionCallback = completionCallback;
  }

  @Override
  public void run() {
    ApptimizeLog.debug(SyncManager.logTag, logMessage);
    // The callback is not checked for null here, so the caller must supply one.
    completionCallback.run();
  }
}
