/*
 * Persists registered settings to a key/value store. register pairs a parser with a value holder,
 * and load reads each holder's key and parses it into the holder. save snapshots current values
 * under the lock, then writes or removes them in a single commit. Saves can be deferred through a
 * delayed task made in the constructor, and only when persistence is enabled; disable stops load
 * and save. Disk access relaxes StrictMode and restores the previous policy in finally blocks.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersistentSettings
{
  public PersistentSettings(TimedSession lock, SnapshotSource storageProvider, ParseContext parseContext)
  {
    this.lock = lock;
    this.storageProvider = storageProvider;
    this.parseContext = parseContext;
    // The task is created once and reused, so every scheduleSave call drives the same task.
    saveTask = this.parseContext.getTaskRunner().createTask(new SaveSettingsTask(this));
  }

  public <T> void register(StringParser<T> parser, ValueHolder<T> holder)
  {
    // Entries keep registration order, which load and save follow. Registering the same key twice
    // adds a second entry.
    SettingEntry entry = new SettingEntry();
    SettingEntry.setParser(entry, parser);
    SettingEntry.setHolder(entry, holder);
    entries.add(entry);
  }

  public void load()
  {
    int breakLoops = LoopGuard.breakLoops;
    if (disabled) {
      return;
    }
    // Values are gathered while the reader is open and applied only after it closes, so parsers
    // and holders run without the store held.
    Map properties = new HashMap();

    // Reads run on the calling thread, so the disk policy is relaxed and the old one restored even
    // if reading throws.
    StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
    try {
      StoreReader reader = storageProvider.open().reader();
      try {
        for (SettingEntry entry : entries)
        {
          String value = reader.getString(SettingEntry.getHolder(entry).getKey());
          properties.put(SettingEntry.getHolder(entry).getKey(), value);
          if (breakLoops != 0) break; }
        reader.finish();
      } finally {
        reader.close();
      }
    } finally {
      StrictMode.setThreadPolicy(oldThreadPolicy);
    }

    for (SettingEntry entry : entries)
    {
      applyValue((String)properties.get(SettingEntry.getHolder(entry).getKey()), entry);
      if (breakLoops != 0) break;
    }
  }

  /**
   * A missing key gives a null value, which sets the holder to null rather than keeping its old
   * value. Parse failures are logged and leave the holder unchanged.
   */
  private <T> void applyValue(String value, SettingEntry<T> entry)
  {
    try { Object newValue = null;
      if (value != null) {
        newValue = SettingEntry.getParser(entry).parse(value);
      }
      SettingEntry.getHolder(entry).setValue(newValue);
    } catch (JSONException e) {
      ApptimizeLog.warning(tag, strings[1] + SettingEntry.getHolder(entry).getKey(), e);
    } catch (NumberFormatException e) {
      ApptimizeLog.warning(tag, strings[2] + SettingEntry.getHolder(entry).getKey(), e);
    }
  }

  final void save()
  {
    int breakLoops = LoopGuard.breakLoops;
    if ((disabled) || (!parseContext.getConfig().isPersistenceEnabled())) {
      return;
    }
    Map<String, String> properties = new HashMap<>();

    // Holders are read under the lock for a consistent snapshot, but the disk write below happens
    // after the lock is released.
    synchronized (lock) {
      for (SettingEntry entry : entries)
      {
        if (SettingEntry.getHolder(entry).shouldRemove())
        {
          // A null map value marks the key for removal in the write pass.
          properties.put(SettingEntry.getHolder(entry).getKey(), null);
          if (breakLoops == 0) continue;
        }
        try { Object actual = SettingEntry.getHolder(entry).getValue();
          if (actual == null) {
            properties.put(SettingEntry.getHolder(entry).getKey(), null);
            if (breakLoops != 0)
              properties.put(SettingEntry.getHolder(entry).getKey(), actual.toString());
          }
          else
            properties.put(SettingEntry.getHolder(entry).getKey(), actual.toString());
        } catch (JSONException e) {
          // A failure to serialize one entry is logged and reported on the error channel, and the
          // remaining entries are still processed.
          ApptimizeLog.warning(tag, strings[0] + SettingEntry.getHolder(entry).getKey(), e);
          parseContext.getTaskRunner().dispatch(DispatchChannel.ERRORS, new SaveErrorTask(this, entry, e));
        }
        if (breakLoops != 0) break;
      }
    }
    StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
    try {
      StoreWriter writer = storageProvider.open().writer();
      try {
        // Non-null values are written and null ones removed, then all changes are committed
        // together before the lock's stop is called.
        for (Map.Entry<String, String> entry : properties.entrySet()) {
          if (entry.getValue() != null) {
            writer.putString(entry.getKey(), entry.getValue());
            if (breakLoops == 0) continue;
          }
          writer.remove(entry.getKey());
          if (breakLoops != 0) break;
        } writer.commit();
        lock.stop();
      } finally {
        writer.close();
      }
    } finally {
      StrictMode.setThreadPolicy(oldThreadPolicy);
    }
  }

  /**
   * Removes one key and commits at once. This is independent of registered entries and of the
   * disabled state.
   */
  public void remove(String key)
  {
    if (parseContext.getConfig().isPersistenceEnabled()) {
      StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
      try {
        StoreWriter writer = storageProvider.open().writer();
        try {
          writer.remove(key);
          writer.commit();
        } finally {
          writer.close();
        }
      } finally {
        StrictMode.setThreadPolicy(oldThreadPolicy);
      }
    }
  }

  public void scheduleSave(long delay)
  {
    if (parseContext.getConfig().isPersistenceEnabled()) {
      saveTask.runAfter(delay);
    }
  }

  public void saveSoon() {
    // For example, saveSoon() runs the shared save task after 2000 ms, only when persistence is
    // enabled.
    scheduleSave(2000L);
  }

  public void disable()
  {
    disabled = true;
  }

  private final String tag = PersistentSettings.class.getSimpleName();

  public static StringParser<JSONObject> jsonObjectParser;

  public static StringParser<JSONArray> jsonArrayParser;

  public static StringParser<Long> longParser;

  private final SnapshotSource storageProvider;

  private final DelayedTask saveTask;

  private ParseContext parseContext;

  private List<SettingEntry<?>> entries = new ArrayList();

  private boolean disabled = false;

  private final TimedSession lock;

  private static final String[] strings;

  // Decodes the XOR-masked log strings, then creates the shared parsers.
  static
  {
    String[] decoded = new String[3];
    for (int index = 0; index < decoded.length; index++)
    {
      char[] chars = "".toCharArray();
      int position = 0;
      while (position < chars.length)
      {
        int mask;
        switch (position % 5) {
        case 0:  mask = 39; break;
        case 1:  mask = 47; break;
        case 2:  mask = 127; break;
        case 3:  mask = 106; break;
        default:  mask = 12;
        }
        chars[position] = ((char)(chars[position] ^ mask));
        position++;
      }
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
    // The shared parsers are created after the strings, in this static block.
    jsonObjectParser = new JsonObjectParser();
    jsonArrayParser = new JsonArrayParser();
    longParser = new LongParser();
  }
}
