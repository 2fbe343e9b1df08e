package com.apptimize;

class NoOpTask extends Stats {
    final ImageLoader imageLoader;

    NoOpTask(ImageLoader loader) {
        this.imageLoader = loader;
    }

    @Override
    public void run() {
    }
}
