/*
 * Receives a finished drop with the row's old and new positions.
 */
package com.valreren.android.flip;

public interface DropListener {
    void onDrop(int from, int to);
}
