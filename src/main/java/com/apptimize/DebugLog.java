/*
 * Writes JSON debug entries to an append-mode file in the app's files directory, but only while
 * both Config.debugLogEnabled and the runtime flag enabled are set. initialize stores the context,
 * environment and scheduler and schedules a FlushTask on a Timer. flush logs startup metadata
 * once, then the current config snapshot, then notifies the command handler's listeners. Each log
 * method builds a JSONObject and passes it to write. write opens the writer lazily, pretty-prints
 * the entry and writes each line with a prefix of session id and running line counter. disable
 * closes the writer, so a later write opens the file again.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugLog {
    static final String TAG = DebugLog.class.getSimpleName();

    private static ParseContext config=null;
    private static Context context = null;
    private static Environment env = null;

    /**
     * Filled once by the static block below; the indexes used later select log keys, messages and
     * file settings.
     */
    private static final String[] strings;
    static {
        // string table, XOR-decoded with a five-value key cycle
        String[] decoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
        };
        // Each character is XORed with a key chosen by its position modulo 5; for example,
        // position 7 gives 7 % 5 = 2, which selects 93. Interning lets equal results share one
        // instance.
        for (int x = 0; x < decoded.length; ++x) {
            char[] chars = decoded[x].toCharArray();
            for (int start = 0; start < chars.length; ++start) {
                chars[start] ^= (start % 5 == 0 ? 8 : start % 5 == 1 ? 107
                        : start % 5 == 2 ? 93 : start % 5 == 3 ? 88 : 46);
            }
            decoded[x] = new String(chars).intern();
        }
        strings = decoded;
    }

    /**
     * Runtime switch. Every logging path also requires the build-time Config.debugLogEnabled.
     */
    static boolean enabled = false;
    /**
     * Set once the startup metadata has been written, so flush logs that metadata only one time.
     */
    private static boolean startupSent = false;
    static long lastFlushTime = 0;

    private static Timer flushTimer = null;
    /**
     * Opened by write and closed by disable. Both methods are synchronized, so changes to the
     * writer happen under the class lock.
     */
    private static OutputStreamWriter writer=null;
    /**
     * Counts every physical line written and is never reset here; together with sessionId it forms
     * each line's prefix.
     */
    private static int lineCount=0;
    private static int sessionId=0;
    private static ViewEngine scheduler;

    /**
     * Does nothing unless Config.debugLogEnabled is set. A repeated call replaces the stored
     * references, but the null check keeps a single timer.
     */
    public static void initialize(ParseContext config, Context context, Environment env, ViewEngine scheduler) {
        if (Config.debugLogEnabled) {
            DebugLog.config=config;
            DebugLog.context = context;
            DebugLog.env = env;
            DebugLog.scheduler = scheduler;

            if (DebugLog.flushTimer == null) {
                DebugLog.flushTimer = new Timer();
                // First run after 1000 ms, then every 1000 ms on the Timer's own thread.
                DebugLog.flushTimer.schedule(new FlushTask(), 1000, 1000);
            }
        }
    }

    public static void enable() {
        enabled = true;
    }

    public static synchronized void disable() {
        // Logged while still enabled, so this message is written before the writer closes.
        logMessage(strings[23]);
        enabled = false;
        if (writer!=null) {
            try {
                writer.close();
            } catch(IOException e) {
                // CATCH-OK
            } finally {
                // Close errors are ignored and writer is cleared, so a later write reopens the
                // file in append mode.
                writer = null;
            }
        }
    }

    public static void resetFlushTime() {
        lastFlushTime = 0;
    }

    /**
     * Requires initialize to have run first, because it reads env and scheduler.
     */
    public static void flush() {
        if (Config.debugLogEnabled && enabled) {
            Log.i(TAG, strings[25]);

            if (!startupSent) {
                MetaMetaData metaData = env.getMetaMetaData();
                // If no metadata is available yet, or toJson throws, startupSent stays false and
                // the next flush tries again.
                if (metaData != null) {
                    try {
                        logValue(strings[26], metaData.toJson());
                        startupSent = true;
                    } catch (JSONException e) {
                        // CATCH-OK
                    }
                }
            }

            ConfigSnapshot currentConfig = env.getConfigSnapshot();
            if (currentConfig != null) {
                logValue(strings[24], currentConfig.toJson());
            }

            scheduler.getCommandHandler().notifyListeners();
        }
    }

    public static void logValue(String name, Object value) {
        logValue(name, value, null, null);
    }

    public static void logValue(String name, Object value, Object extra, Object[] extras) {
        if (Config.debugLogEnabled && enabled) {
            // A null value is replaced by a fixed placeholder. Values whose text contains either
            // filter string are dropped without writing anything.
            String valString=(value==null)?strings[17]: value.toString();
            if (valString.contains(strings[19]) || valString.contains(strings[18]))
                return;

            try {
                JSONObject entry = new JSONObject().put(name, valString);
                if (extra != null) {
                    entry.put("", extra.toString());
                }

                if (extras != null) {
                    // Elements are keyed by their array index, and null elements are skipped
                    // without shifting later keys.
                    for (int x = 0; x < extras.length; ++x) {
                        if (extras[x] != null) {
                            entry.put("" + x, extras[x].toString());
                        }

                        if (ApptimizeLog.debugEnabled) break;
                    }
                }
                write("", entry);
            } catch (JSONException e) {
            	// On a JSONException an empty object is written instead, so the call still
            	// produces a line.
            	write("", new JSONObject());
            }
        }
    }

    public static void logWithStackTrace(String name, Object value) {
        logWithStackTrace(name, value, null, null);
    }

    /**
     * Like logValue, but also records the current thread's stack frames, joined by
     * Arrays.toString.
     */
    public static void logWithStackTrace(String name, Object value, Object extra, Object[] extras) {
        if (Config.debugLogEnabled && enabled) {
            String valString=(value==null)?strings[2]: value.toString();
            if (valString.contains(strings[3]) || valString.contains(strings[4]))
                return;

            try {
                JSONObject entry = new JSONObject().put(name, valString)
                        .put(strings[5], Arrays.toString(Thread.currentThread().getStackTrace()));

                if (extra != null) {
                    entry.put("", extra.toString());
                }

                if (extras != null) {
                    for (int x = 0; x < extras.length; ++x) {
                        if (extras[x] != null) {
                            entry.put("" + x, extras[x].toString());
                        }
                        if (ApptimizeLog.debugEnabled) break;
                    }
                }
                write("", entry);
            } catch (JSONException e) {
            	write("", new JSONObject());
            }

        }
    }

    /**
     * Writes the message with a stack trace and applies no content filter.
     */
    public static void logMessage(String message) {
        if (Config.debugLogEnabled && enabled) {
            try {
                write("", new JSONObject().put(strings[0], message)
                        .put(strings[1], Arrays.toString(Thread.currentThread().getStackTrace())));
            } catch (JSONException e) {
            	write("", new JSONObject());
            }
        }
    }

    public static void logChanges(String message, List<ChangeEntry> allChanges) {
        if (Config.debugLogEnabled && enabled) {
            try {
                JSONArray changes = new JSONArray();
                // Each change's toJson result goes into one JSON array, stored next to the message
                // and a stack trace.
                for (ChangeEntry change : allChanges) {
                    changes.put(change.toJson());
                    if (ApptimizeLog.debugEnabled) break;
                }

                write("", new JSONObject().put(strings[22], message)
                        .put(strings[20], Arrays.toString(Thread.currentThread().getStackTrace()))
                        .put(strings[21], changes));
            } catch (JSONException e) {
            	write("", new JSONObject());
            }
        }
    }

    /**
     * Synchronized, so line numbering and writer state are not interleaved between threads such as
     * the timer thread.
     */
    public static synchronized void write(String timestamp, JSONObject message) {
        if (Config.debugLogEnabled && enabled) {
            // Returns silently until initialize has stored a context.
            if (context == null) {
                return;
            }

            String id=""+timestamp+sessionId+""+ lineCount +"";
            // The session id is read only here, so every line keeps the same id until the writer
            // is closed. The logMessage call re-enters write, which works because the lock is
            // reentrant. Since writer is already set, the session marker is written before the
            // current entry.
            if (writer == null) {
                try {
                    ApptimizeLog.infoLocal(TAG, strings[14]+ context.getFilesDir().getAbsolutePath());
                    File file = new File(context.getFilesDir().getAbsolutePath(), strings[12]);

                    writer = new OutputStreamWriter(new FileOutputStream(file, true), strings[11]);
                    System.out.println(strings[13] + writer+strings[7]+ file);

                    sessionId= (int) config.getIds().getSessionId();
                    logMessage(strings[10] + sessionId);
                } catch (Exception e) {
                    ApptimizeLog.errorLocal(TAG, strings[9], e);
                }
            }

            if (writer != null) {
                try {
                    // Indent 4 gives multi-line output, and each split line gets its own prefix.
                    // For example, a 3-line entry starting at lineCount 10 uses 10, 11 and 12 and
                    // leaves 13.
                    String prettyString = message.toString(4);
                    String[] lines=prettyString.split(strings[6]);
                    for (int x=0;x<lines.length;++x) {
                        String outline = ""+timestamp+sessionId+""+ lineCount +strings[16]+ lines[x];
                        ++ DebugLog.lineCount;
                        try {
                            // An error on one line is swallowed so the remaining lines are still
                            // attempted. A single flush follows after all lines of the entry.
                            if (writer!=null)
                                writer.write(outline + "\n");
                        } catch(Exception e) {
                            // CATCH-OK
                        }
                    }
                    try {
                        writer.flush();
                    } catch(Exception e) {
                        // CATCH-OK
                    }
                } catch (JSONException e) {
                    // If pretty-printing fails, the timestamp and raw message are logged as an
                    // error and nothing goes to the file.
                    ApptimizeLog.errorLocal(TAG, strings[15]+timestamp+strings[8]+message, e);
                }
            }

            if (timestamp.startsWith("")) {
                startupSent = true;
            }

            if (!timestamp.startsWith("")) {
                resetFlushTime();
            }
            
        }
    }
}
