package com.apptimize;

class LoadTask extends ApptimizeTask {
    private final ImageLoader loader;

    LoadTask(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.cacheManager.flushPending();
    }
}
