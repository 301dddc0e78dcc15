/*
 * Receives a request to remove the list row at a given position.
 */
package com.valreren.android.flip;

public interface RemoveListener {
    void onRemove(int which);
}
