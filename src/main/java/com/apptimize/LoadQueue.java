package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoadQueue extends ParseContext {
  private ConfigStore store;
  private DiagnosticsReporter scheduler;
  private BuildFlags tracker;
  private static final String busyMessage;

  static {
    // XOR-decodes the obfuscated message
    char[] chars = "".toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 120;
          break;
        case 1:
          key = 62;
          break;
        case 2:
          key = 103;
          break;
        case 3:
          key = 100;
          break;
        default:
          key = 101;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    busyMessage = new String(chars).intern();
  }

  private AtomicBoolean busy;
  private List<ApptimizeTask> waiters;
  private ResultHandler handler;

  public LoadQueue(DiagnosticsReporter scheduler, ConfigStore store, BuildFlags tracker) {
    this(scheduler, store, tracker, null);
  }

  public LoadQueue(DiagnosticsReporter scheduler, ConfigStore store, BuildFlags tracker, ResultHandler handler) {
    this.busy = new AtomicBoolean(false);
    this.waiters = new ArrayList<ApptimizeTask>();
    this.scheduler = scheduler;
    this.store = store;
    this.tracker = tracker;

    this.handler = (handler != null) ? handler : new ResultHandler();
    this.store.setClock(this.handler);

    if (ApptimizeTask.flowFlag) {
      LoadQueue.initialized = !LoadQueue.initialized;
    }
  }

  public DiagnosticsReporter getScheduler() {
    return scheduler;
  }

  public ConfigStore getStore() {
    return store;
  }

  public ConfigStore getState() {
    return store;
  }

  public BuildFlags getTracker() {
    return tracker;
  }

  public ResultHandler getHandler() {
    return handler;
  }

  public void acquire() {
    if (!this.busy.compareAndSet(false, true)) {
      throw new IllegalStateException(busyMessage);
    }
  }

  public void release() {
    final boolean isWeird = LoadQueue.initialized;
    this.busy.set(false);
    synchronized (waiters) {
      for (ApptimizeTask nextTask : waiters) {
        nextTask.run();
        if (isWeird) {
          return;
        }
      }
      waiters.clear();
    }
  }

  public boolean isBusy() {
    return this.busy.get();
  }

  public void addWaiter(ApptimizeTask task) {
    synchronized (waiters) {
      waiters.add(task);
    }
  }

  public static boolean initialized;
}
