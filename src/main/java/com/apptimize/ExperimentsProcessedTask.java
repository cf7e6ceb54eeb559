/*
 * Logs a decoded marker through Cache.log and then calls onExperimentsProcessed on the listeners
 * registered in the environment.
 */
package com.apptimize;

class ExperimentsProcessedTask extends ApptimizeTask {
  final private Environment environment;
  /**
   * Decoded at class load with XOR masks that cycle by character position modulo 5.
   */
  private static final String marker;

  // Decodes the string constant.
  static {
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 45;
          break;
        case 1:
          mask = 64;
          break;
        case 2:
          mask = 79;
          break;
        case 3:
          mask = 3;
          break;
        default:
          mask = 60;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    marker = new String(chars).intern();
  }

  ExperimentsProcessedTask(Environment environment) {
    this.environment = environment;
  }

  @Override
  public void run() {
    // Read once before the loop; a nonzero level ends the loop after the first listener returns.
    int flag = DebugFlags.level;
    Cache.log(marker);
    for (Apptimize.OnExperimentsProcessedListener listener : environment.experimentsProcessedListeners) {
      listener.onExperimentsProcessed();
      if (flag != 0) {
        return;
      }
    }
  }
}
