package com.apptimize;

final class VariantQueueTask extends ApptimizeTask {

  final Long variantId;

  VariantQueueTask(Long variantId) {
    this.variantId = variantId;
  }

  @Override
  public void run() {
    EventBus.enqueue(new VariantEnableRunnable(this));
  }
}
