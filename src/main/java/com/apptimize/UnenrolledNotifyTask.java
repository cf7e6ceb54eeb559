/*
 * Logs a decoded marker through Cache.log and then tells one enrollment listener that the given
 * test was unenrolled, passing the stored reason.
 */
package com.apptimize;

class UnenrolledNotifyTask extends ApptimizeTask {
  final private Environment environment;
  final private Apptimize.OnTestEnrollmentChangedListener listener;
  final private ApptimizeTestInfo testInfo;
  final private Apptimize.UnenrollmentReason reason;
  /**
   * Built at class load by XORing each character with a mask picked by its index modulo 5, so
   * index 8 uses the same mask as index 3.
   */
  private static final String marker;

  // Decodes the string constant.
  static {
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 1;
          break;
        case 1:
          mask = 51;
          break;
        case 2:
          mask = 113;
          break;
        case 3:
          mask = 6;
          break;
        default:
          mask = 90;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    marker = new String(chars).intern();
  }

  UnenrolledNotifyTask(Environment environment,
                       Apptimize.OnTestEnrollmentChangedListener listener,
                       ApptimizeTestInfo testInfo,
                       Apptimize.UnenrollmentReason reason) {
    this.environment = environment;
    this.listener = listener;
    this.testInfo = testInfo;
    this.reason = reason;
  }

  @Override
  public void run() {
    // The marker is logged before any listener code runs, so it is recorded even if
    // onUnenrolledInTest throws.
    Cache.log(marker);
    // The test info and the reason are passed to the listener exactly as they were given to the
    // constructor.
    listener.onUnenrolledInTest(testInfo, reason);
  }
}
