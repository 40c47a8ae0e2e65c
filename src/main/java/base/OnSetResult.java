package base;

import android.content.Intent;

/**
 * Receives what a picker or dialog hands back. data may be null, for example when a dialog is
 * cancelled.
 */
public interface OnSetResult {
    /**
     * Implementations check data for null before reading any extra from it.
     */
    void setResult(Intent data);
}
