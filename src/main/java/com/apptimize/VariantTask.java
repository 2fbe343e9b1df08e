package com.apptimize;

final class VariantTask extends Task {
    final Long variantId;

    VariantTask(Long l) {
        this.variantId = l;
    }

    @Override
    public void run() {
        WorkerThread.submit(new VariantApplyTask(this));
    }
}
