/*
 * Records a decoded marker through Cache.log and then reports enrollment in the given test to one
 * listener through onEnrolledInTest.
 */
package com.apptimize;

class EnrolledNotifyTask extends ApptimizeTask {
  final private Environment environment;
  final private Apptimize.OnTestEnrollmentChangedListener listener;
  final private ApptimizeTestInfo testInfo;
  /**
   * Built at class load by XORing each character with one of five masks chosen by the character's
   * index modulo 5, so index 5 reuses the mask of index 0.
   */
  private static final String marker;

  // Decodes the string constant.
  static {
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 42;
          break;
        case 1:
          mask = 73;
          break;
        case 2:
          mask = 11;
          break;
        case 3:
          mask = 125;
          break;
        default:
          mask = 92;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    marker = new String(chars).intern();
  }

  EnrolledNotifyTask(Environment environment,
                     Apptimize.OnTestEnrollmentChangedListener listener,
                     ApptimizeTestInfo testInfo) {
    this.environment = environment;
    this.listener = listener;
    this.testInfo = testInfo;
  }

  @Override
  public void run() {
    // The marker is logged before the listener is called, so it is recorded even if the listener
    // throws.
    Cache.log(marker);
    listener.onEnrolledInTest(testInfo);
  }
}
