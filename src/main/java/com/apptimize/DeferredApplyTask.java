/*
 * Checks the builder's current targets against its filter. When they pass, it pushes them into the
 * target registry and, if asked, posts a DeferredApplyCallback to the UI executor; when they fail,
 * it logs a fixed warning. All state it reads and changes lives on the shared ComponentBuilder.
 */
package com.apptimize;

import java.util.List;

class DeferredApplyTask extends Task {
    /**
     * Set at construction; true means an apply step is posted to the UI executor after the
     * registry update.
     */
    final boolean applyImmediately;
    final ComponentBuilder builder;
    private final static String warningMessage = decode("");

    DeferredApplyTask(ComponentBuilder componentBuilder, boolean applyImmediately) {
        this.builder = componentBuilder;
        this.applyImmediately = applyImmediately;
    }

    // XOR-decodes an obfuscated string literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        List newTargetsPresent = this.builder.targetSource.currentTargets();
        if (this.builder.targetFilter.accepts(newTargetsPresent)) {
            this.builder.targetRegistry.update(this.builder.targetSource.currentTargets());
            if (this.applyImmediately) {
                this.builder.uiExecutor.runLater(new DeferredApplyCallback(this));
                return;
            }
            return;
        }
        // Logged through the forced path with the builder's log tag whenever the filter rejects
        // the targets; the registry is left as it was.
        SdkLog.logInfoForced(ComponentBuilder.logTag, warningMessage);
    }
}
