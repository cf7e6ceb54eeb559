/*
 * Applies one PreferenceMutation to the store's SharedPreferences and commits it synchronously,
 * with StrictMode disk writes allowed while it runs.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class PrefsWriteRunnable extends ApptimizeTask {
  final PreferenceStore store;
  final Context appContext;
  final PreferenceMutation modifier;

  PrefsWriteRunnable(PreferenceStore store, Context appContext, PreferenceMutation mutation) {
    this.store = store;
    this.appContext = appContext;
    this.modifier = mutation;
  }

  @Override
  public void run() {
    SharedPreferences prefs = this.store.getSharedPreferences(this.appContext);
    // Relaxing the thread policy keeps StrictMode from flagging the synchronous write. The finally
    // block restores the old policy even if the mutation throws.
    StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
    try {
      SharedPreferences.Editor editor = prefs.edit();
      this.modifier.apply(prefs, editor);
      // commit writes to storage before returning, unlike Editor.apply.
      editor.commit();
    } finally {
      StrictMode.setThreadPolicy(oldPolicy);
    }
  }
}
