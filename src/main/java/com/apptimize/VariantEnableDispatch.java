/*
 * When run, puts a VariantEnableRunnable built from this task, which carries the variant id, on
 * the event bus queue.
 */
package com.apptimize;

final class VariantEnableDispatch extends ApptimizeTask {

  final Long variantId;

  VariantEnableDispatch(Long variantId) {
    this.variantId = variantId;
  }

  @Override
  public void run() {
    EventBus.enqueue(new VariantEnableRunnable(this));
  }
}
