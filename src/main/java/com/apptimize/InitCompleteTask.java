/*
 * Initializes the event uploader first and sets its initialized flag only after initialize
 * returns.
 */
package com.apptimize;

class InitCompleteTask extends ApptimizeTask {
  final private EventUploader uploader;

  InitCompleteTask(EventUploader uploader) {
    this.uploader = uploader;
  }

  @Override
  public void run() {
    uploader.initialize();
    uploader.initialized = true;
  }
}
