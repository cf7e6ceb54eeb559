/*
 * Defers forwarding one android.os.Message to the processor's peers through
 * MessageProcessor.sendToPeers.
 */
package com.apptimize;

import android.os.Message;

class MessageRunnable extends ApptimizeTask {
  final MessageProcessor processor;
  final Message msg;

  MessageRunnable(MessageProcessor processor, Message msg) {
    this.processor = processor;
    this.msg = msg;
  }

  @Override
  public void run() {
    processor.sendToPeers(msg);
  }
}
