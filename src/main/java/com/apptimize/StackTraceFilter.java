package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Rewrites a hooked method's result when it is a StackTraceElement array, dropping two kinds of
 * native frames. One is a native frame that repeats the class and method of the Java frame before
 * it. The other is a native frame that follows a frame whose class has the prefix in strings[0],
 * unless its own class has the prefix in strings[2]. A null result is returned unchanged, and any
 * other non-array result is logged with its class name and returned as is. The first frame is
 * always kept, because it has no previous frame to compare with.
 */
class StackTraceFilter implements ReplacementHook {
    private static final String[] strings;

    private StackTraceFilter() {
    }

    @Override
    public Object replace(Method method, Object receiver, Object result) {
        boolean flag = MethodCallback.flag;
        if (result == null) {
            return result;
        }
        if (!(result instanceof StackTraceElement[])) {
            ApptimizeLog.warning(HookInstaller.tag, strings[1] + result.getClass().getName());
            return result;
        }
        StackTraceElement[] elements = (StackTraceElement[]) result;
        // Copying into an ArrayList gives an iterator that supports remove, and leaves the
        // incoming array untouched.
        ArrayList frames = new ArrayList(Arrays.asList(elements));
        StackTraceElement previous = null;
        Iterator it = frames.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            StackTraceElement current = (StackTraceElement) it.next();
            if (previous != null) {
                // Drops a native frame that repeats the preceding Java frame's method.
                if (!previous.isNativeMethod() && current.isNativeMethod() && previous.getClassName().equals(current.getClassName()) && previous.getMethodName().equals(current.getMethodName())) {
                    // The continue skips the update of previous, so the next frame is compared
                    // with the last frame that was kept. For example, in A.run (Java), A.run
                    // (native), B.x, the native A.run is dropped and B.x is then compared with the
                    // Java A.run.
                    it.remove();
                    if (!flag) {
                        continue;
                    }
                }
                // This check is reached only for frames the first rule kept, and like that rule it
                // removes native frames only.
                if (previous.getClassName().startsWith(strings[0]) && current.isNativeMethod() && !current.getClassName().startsWith(strings[2])) {
                    it.remove();
                    if (!flag) {
                        continue;
                    }
                }
            }
            previous = current;
            if (flag) {
                break;
            }
        }
        // Returns a new array sized to the frames that survived.
        return frames.toArray(new StackTraceElement[frames.size()]);
    }

    /**
     * Ignores the installer argument and delegates to the private constructor.
     */
    StackTraceFilter(HookInstaller hookInstaller) {
        this();
    }

    // Decodes the string table by XOR with a five-value key.
    static {
        // The table has three slots, and replace reads each of them, so it must be filled at class
        // load before any call.
        String[] decoded = new String[3];
        for (int index = 0; index < decoded.length; index++) {
            char[] chars = "".toCharArray();
            int position = 0;
            while (position < chars.length) {
                int mask;
                switch (position % 5) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 43;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
