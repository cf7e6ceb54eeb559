/*
 * Applies the offline flag carried by an OfflineDispatchRunnable. It logs the change, passes the
 * flag to the session manager or stores it in the global Apptimize.offline field, and sets the
 * tracker's opted-out state to match.
 */
package com.apptimize;

class OfflineModeRunnable extends ApptimizeTask {
  private static final String[] OFFLINE_MESSAGES = new String[]{
      decode(""),
      decode(""),
      decode("")
  };

  final OfflineDispatchRunnable dispatch;

  OfflineModeRunnable(OfflineDispatchRunnable dispatch) {
    this.dispatch = dispatch;
  }

  // Strings are stored XOR-encoded with a repeating five-value key
  private static String decode(String encoded) {
    int[] key = {13, 20, 44, 25, 102};
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ key[i % key.length]);
    }
    return new String(chars).intern();
  }

  @Override
  public void run() {
    // debugLogging is read once here, so every branch below uses the same value.
    boolean debugLogging = Apptimize.debugLogging;

    // When the guard's log call returns true, the whole change is skipped: nothing is logged,
    // stored or passed to the tracker.
    if (Apptimize.guard != null && Apptimize.guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, OFFLINE_MESSAGES[2])) {
      return;
    }
    // Going offline logs message 1, and message 0 as well under debug logging; going online logs
    // message 0 alone.
    if (dispatch.offline) {
      ApptimizeLog.infoForced(Apptimize.TAG, OFFLINE_MESSAGES[1]);
      if (debugLogging)
        ApptimizeLog.infoForced(Apptimize.TAG, OFFLINE_MESSAGES[0]);
    } else {
      ApptimizeLog.infoForced(Apptimize.TAG, OFFLINE_MESSAGES[0]);
    }

    // With a session manager, sending is switched through it, and Apptimize.offline is also
    // updated only under debug logging; without one, the flag goes straight into
    // Apptimize.offline.
    if (Apptimize.sessionManager != null) {
      Apptimize.sessionManager.setSendingDisabled(dispatch.offline);
      if (debugLogging) {
        Apptimize.offline = dispatch.offline;
      }
    } else {
      Apptimize.offline = dispatch.offline;
    }

    // Offline true means opted out of tracking. If the controller or its tracker is null, this
    // step is skipped.
    if (Apptimize.controller != null) {
      ApptimizeTracker tracker = Apptimize.controller.getTracker();
      if (tracker != null) {
        tracker.setOptedOut(dispatch.offline);
      }
    }
  }
}
