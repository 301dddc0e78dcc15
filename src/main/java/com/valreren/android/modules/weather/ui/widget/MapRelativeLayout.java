/*
 * Provides a RelativeLayout that watches the touch stream passing to its children, runs it through
 * a GestureDetector and reports scroll gestures to an optional MapTouchListener. Events are only
 * observed: interception always returns false, so child views still receive every touch.
 * setMapTouchListener stores the single receiver, and the gesture listener calls
 * notifyMapTouchListener whenever the detector reports a scroll.
 */
package com.valreren.android.modules.weather.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.valreren.android.library.debug.DebugLog;

public class MapRelativeLayout extends RelativeLayout
{
   /**
    * Created in the constructor and fed every event from onInterceptTouchEvent.
    */
   private GestureDetector gestureDetector;
   /**
    * At most one listener; a later setMapTouchListener call replaces the earlier one.
    */
   private MapTouchListener mMapTouchListener;
   
   
   public MapRelativeLayout(Context context, AttributeSet attr)
   {
      super(context, attr);
      gestureDetector = new GestureDetector(context, new GestureListener());
   }
   
   @Override
   public boolean onInterceptTouchEvent(MotionEvent motionEvent)
   {
       gestureDetector.onTouchEvent(motionEvent);
      // only observe the gesture, never take the event away from the children
      return false;
   }
   
   public interface MapTouchListener
   {
      public void onScroll(MotionEvent motionEvent);
   }
   
   public void setMapTouchListener(MapTouchListener listener)
   {
      if (DebugLog.isInDebugMode())
      {
         DebugLog.v(" +++ setMapTouchListener(" + listener + ") --- ");
      }
      mMapTouchListener = listener;
   }
   
   public void notifyMapTouchListener(MotionEvent motionEvent)
   {
      if (DebugLog.isInDebugMode())
      {
         DebugLog.v(" +++ notifyMapTouchListener(" + motionEvent + ") --- ");
      }
      // With no listener set, scrolls are detected but dropped.
      if (mMapTouchListener != null)
      {
         mMapTouchListener.onScroll(motionEvent);
      }
   }

   private class GestureListener extends GestureDetector.SimpleOnGestureListener
   {
      @Override
      public boolean onDown(MotionEvent motionEvent)
      {
          // Returning true reports that the down event was handled by this listener.
          return true;
      }

      @Override
      public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY)
      {
          return false;
      }

      @Override
      public boolean onDoubleTap(MotionEvent motionEvent)
      {
          return false;
      }

      @Override
      public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float distanceX, float distanceY)
      {
         // Passes the first event of the scroll, the down that started it, rather than the latest
         // move; returning false leaves the event unconsumed.
         notifyMapTouchListener(motionEvent1);
         return false;
      }
    }
}
