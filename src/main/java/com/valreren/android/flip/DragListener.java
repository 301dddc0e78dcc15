/*
 * Receives a list row drag: its start, each move position, and its end.
 */
package com.valreren.android.flip;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
    void onDrag(int x, int y, ListView listView);

    void onStartDrag(View itemView);

    void onStopDrag(View itemView);
}
