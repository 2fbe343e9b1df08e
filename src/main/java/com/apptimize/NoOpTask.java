/*
 * Task whose run does nothing; it only holds a reference to an ImageLoader.
 */
package com.apptimize;

class NoOpTask extends Task {
    final ImageLoader imageLoader;

    NoOpTask(ImageLoader loader) {
        this.imageLoader = loader;
    }

    @Override
    public void run() {
    }
}
