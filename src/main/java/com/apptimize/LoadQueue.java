/*
 * Holds the collaborators shared by loaders (diagnostics reporter, run state, process bridge,
 * clock) and a busy flag used as a non-reentrant claim. acquire takes the flag or throws at once,
 * and release clears it and runs the tasks queued through addWaiter. The constructor hands the
 * chosen clock to the run state.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoadQueue extends ParseContext {
  private RunState store;
  private DiagnosticsReporter reporter;
  private ProcessBridge bridge;
  private static final String busyMessage;

  static {
    // XOR-decodes the obfuscated message
    char[] chars = "".toCharArray();
    // The key repeats every five characters, as in ImageLoader's decoder but with different
    // values.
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

  /**
   * Set while one caller holds the queue; acquire and release switch it atomically.
   */
  private AtomicBoolean busy;
  /**
   * Tasks to run on the next release; guarded by the list's own monitor.
   */
  private List<ApptimizeTask> waiters;
  private SdkClock clock;

  public LoadQueue(DiagnosticsReporter reporter, RunState store, ProcessBridge bridge) {
    this(reporter, store, bridge, null);
  }

  public LoadQueue(DiagnosticsReporter reporter, RunState store, ProcessBridge bridge, SdkClock clock) {
    this.busy = new AtomicBoolean(false);
    this.waiters = new ArrayList<ApptimizeTask>();
    this.reporter = reporter;
    this.store = store;
    this.bridge = bridge;

    // A null clock means a fresh SdkClock, and the run state gets the same instance, so both read
    // one time source.
    this.clock = (clock != null) ? clock : new SdkClock();
    this.store.setClock(this.clock);

    if (ApptimizeTask.flowFlag) {
      LoadQueue.initialized = !LoadQueue.initialized;
    }
  }

  public DiagnosticsReporter getReporter() {
    return reporter;
  }

  public RunState getStore() {
    return store;
  }

  /**
   * Returns the same object as getStore.
   */
  public RunState getState() {
    return store;
  }

  public ProcessBridge getBridge() {
    return bridge;
  }

  public SdkClock getClock() {
    return clock;
  }

  public void acquire() {
    // compareAndSet lets exactly one caller claim the flag; a second caller gets an
    // IllegalStateException instead of blocking.
    if (!this.busy.compareAndSet(false, true)) {
      throw new IllegalStateException(busyMessage);
    }
  }

  public void release() {
    final boolean initialized = LoadQueue.initialized;
    // The flag is cleared before waiters run, so a waiter can acquire again.
    this.busy.set(false);
    synchronized (waiters) {
      // Waiters run on the releasing thread while the list lock is held, so addWaiter from other
      // threads waits meanwhile. When the static flag is set, only the first waiter runs and the
      // list is left uncleared.
      for (ApptimizeTask nextTask : waiters) {
        nextTask.run();
        if (initialized) {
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
