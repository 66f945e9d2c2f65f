/*
 * Callback run when the user taps a bubble's details button.
 */
package com.peldevo.library.widgets.mapkit;

/**
 * BubbleCallbackListener.
 */
public interface BubbleCallbackListener {
    public void doCallback();
}
