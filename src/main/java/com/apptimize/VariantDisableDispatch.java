/*
 * Holds a variant id and, when run, posts a VariantDisableRunnable on EventBus to disable that
 * variant.
 */
package com.apptimize;

final class VariantDisableDispatch extends ApptimizeTask {
  final Long variantId;

  VariantDisableDispatch(Long variantId) {
    this.variantId = variantId;
  }

  @Override
  public void run() {
    EventBus.post(new VariantDisableRunnable(this));
  }
}
