/*
 * Immutable singly linked chain of snapshot listeners: each link holds one listener and the link
 * after it, and a null input ends the chain; ResultsHandler.chainPreprocessors runs the rest of a
 * chain from a given link.
 */
package com.apptimize;

/**
 * One link of the chain of preprocessors a metadata snapshot passes through.
 */
final class PreprocessorChain {
    private final DispatchListener<? super MetadataSnapshot> listener;
    private final PreprocessorChain input;

    PreprocessorChain(DispatchListener<? super MetadataSnapshot> listener, PreprocessorChain input) {
        this.listener = listener;
        this.input = input;
    }

    DispatchListener<? super MetadataSnapshot> getListener() {
        return listener;
    }

    /** @return the next link, or null at the end of the chain */
    PreprocessorChain getInput() {
        return input;
    }
}
