/*
 * Pairs an Android Message with the MessageProcessor that handles it, so processing can run as a
 * task that passes the stored message to processMessage.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends ApptimizeTask {

  final private MessageProcessor processor;
  final private Message msg;

  MessageDispatchTask(MessageProcessor processor, Message msg) {
    this.processor = processor;
    this.msg = msg;
  }

  @Override
  public void run() {
    processor.processMessage(msg);
  }
}
