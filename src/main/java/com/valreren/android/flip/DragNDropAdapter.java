package com.valreren.android.flip;

/**
 * An adapter whose rows DragNDropListView can remove and move.
 */
public interface DragNDropAdapter {
    void onRemove(int which);

    void onDrop(int from, int to);
}
