/*
 * Logs a debug line made of a decoded prefix and the given message. It then gathers the
 * ApptimizeTestInfo for the environment's test ids and passes the ids and the gathered info to the
 * environment's test info reporter.
 */
package com.apptimize;

import java.util.LinkedList;
import java.util.List;

class DebugLogTask extends ApptimizeTask {
  final private Environment environment;
  final private String debugMessage;
  /**
   * Decoded at class load by XORing each character with a mask that repeats every five positions.
   */
  private static final String debugPrefix;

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
          mask = 11;
          break;
        case 2:
          mask = 111;
          break;
        case 3:
          mask = 115;
          break;
        default:
          mask = 97;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    debugPrefix = new String(chars).intern();
  }

  DebugLogTask(Environment environment, String debugMessage) {
    this.environment = environment;
    this.debugMessage = debugMessage;
  }

  @Override
  public void run() {
    // Read once; when it is nonzero the loop stops after the first test's info, so the reporter
    // can receive fewer info entries than ids.
    int flag = DebugFlags.level;
    ApptimizeLog.debug(Environment.logTag, debugPrefix + debugMessage);
    List<ApptimizeTestInfo> allTestInfo = new LinkedList<>();
    for (Long testId : environment.getTestIds()) {
      allTestInfo.add(environment.getApptimizeTestInfo(testId));
      if (flag != 0) {
        break;
      }
    }
    // getTestIds is called again here, so the ids that are reported come from this call and not
    // from the loop's call.
    environment.testInfoReporter.report(environment.getTestIds(), allTestInfo);
  }
}
