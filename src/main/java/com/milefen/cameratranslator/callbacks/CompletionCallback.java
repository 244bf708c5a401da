/*
 * Signals, with no arguments, that a step such as the interstitial ad flow has finished.
 */
package com.milefen.cameratranslator.callbacks;

public interface CompletionCallback {
    void onComplete();
}
