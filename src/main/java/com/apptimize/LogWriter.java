/*
 * Sends log messages through a remote-call sender: log makes one bridge write of the fixed action
 * name, the invoker's checksum, the message and its key-value arguments. The action name is set
 * once at class load through decode.
 */
package com.apptimize;

public class LogWriter
{
    LogWriter(MethodInvoker invoker, RemoteCallSender bridge)
    {
        this.invoker = invoker;
        this.bridge = bridge;
    }

    /**
     * The checksum is read from the invoker on every call rather than cached, so each write
     * carries the value current at log time.
     */
    public void log(String logMessage, Object... keyvalues)
    {
        bridge.write(action, invoker.getChecksum(), logMessage, keyvalues);
    }

    private MethodInvoker invoker;
    private static final String action;
    static final String TAG = LogWriter.class.getSimpleName();

    private RemoteCallSender bridge;

    // Decodes the obfuscated string constant
    static {
        action = decode("");
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
