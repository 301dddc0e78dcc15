/*
 * Loads a sequence of radar frames for a BaseMapFragment in the background and loops them in an
 * ImageView with matching local timestamps. animateMapRadar caps the frame size and starts a
 * LoadFramesTask, whose onPostExecute moves the loaded bitmaps and timestamps into mImageFrames
 * and mLocalTimestamps on the main thread and starts the loop. mTimedTask shows the frame at
 * mFramePos, advances it and reposts itself every 250 ms through mHandler. pauseAnimation stops
 * the loop but keeps the frames, playAnimation resumes from the current position, and
 * stopAnimation also recycles and clears every frame.
 */
package com.valreren.android.modules.weather.utilities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.utilities.ImageUtilities;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.modules.weather.ui.BaseMapFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * A Convenience Class to handle manipulating the radar images
 * and animation of the individual {@link BaseMapFragment}
 * 
 *
 */
public class MapAnimator
{
   /**
    * Index of the next frame to show; cast to int for list access and wrapped modulo
    * ANIMATION_FRAMES.
    */
   protected double mFramePos;
   protected BaseMapFragment mMapFragment = null;
   protected ImageView mRadarImageView;
   protected TextView mTimeDate;
   /**
    * Written only on the main thread, in onPreExecute, onPostExecute and stopAnimation, while the
    * background task fills its own lists.
    */
   protected List<Bitmap> mImageFrames = new ArrayList<Bitmap>();
   protected List<String> mLocalTimestamps = new ArrayList<String>();
   protected ImageButton mPlayButton;
   
   protected Timer mTimer;
   
   /**
    * Bound to the looper of the thread that builds this object, which is where mTimedTask runs.
    */
   protected Handler mHandler = new Handler();
   
   protected final static int ANIMATION_FRAMES = 10;
   protected final static int ANIMATION_FRAME_DELAY = 250;
   protected final static int MAX_FRAME_HEIGHT = 320;
   protected final static int MAX_FRAME_WIDTH = 320;
   
   public MapAnimator(BaseMapFragment baseMapFragment, ImageView radarImageView, TextView timeDate, ImageButton playButton)
   {
      mMapFragment = baseMapFragment;
      mRadarImageView = radarImageView;
      mTimeDate = timeDate;
      mPlayButton = playButton;
   }
   
   
   /**
    * Frames cover indexes from indexA up to, but not including, indexB; a null mapRegion is caught
    * and logged with nothing loaded.
    */
   public void animateMapRadar(int indexA, int indexB, List<String> timestampInventory, BaseMapFragment.VisibleMapRegion mapRegion)
   {
      mFramePos = 0;
      TaskHolder holder = new TaskHolder();
      try
      {
         int localHeight = mapRegion.height;
         int localWidth = mapRegion.width;

         // calculate the max, and keep ratio
         if (localWidth > MAX_FRAME_WIDTH)
         {
            // Width is capped first, keeping the ratio: a 640x480 region becomes 320x240, which
            // passes the height check unchanged.
            localHeight = (localHeight * MAX_FRAME_WIDTH) / localWidth;
            localWidth = MAX_FRAME_WIDTH;
         }
         if (localHeight > MAX_FRAME_HEIGHT)
         {
            localWidth = (localWidth * MAX_FRAME_HEIGHT) / localHeight;
            localHeight = MAX_FRAME_HEIGHT;
         }
         // The scaled size is written back into the caller's region object, which is then used for
         // every radar link.
         mapRegion.height = localHeight;
         mapRegion.width = localWidth;
         holder.startIndex = indexA;
         holder.endIndex = indexB;
         holder.mapRegion = mapRegion;
         holder.timestampInventory = timestampInventory;
         new LoadFramesTask().execute(holder);
      }
      catch (NullPointerException e)
      {
         DebugLog.ex("Error",e);
      }
   }
   
   
   protected void startAnimation()
   {
      try
      {
         // A null first frame means that image failed to load, so the fragment shows its map error
         // instead of playing.
         if (mImageFrames.get((int)mFramePos) == null)
         {
            mMapFragment.showMapError(true);
         }
         else
         {
            // we have an image
            mHandler.post(mTimedTask);
         }
      } catch(Exception ex) {
         DebugLog.ex("Map Error", ex);
      } 
   }

   
   /**
    * After this the frames are recycled and gone, so a new load is needed before anything can be
    * shown again.
    */
   public void stopAnimation()
   {
      bPlaying = false;
      if (mHandler != null && mTimedTask != null)
      {
         mHandler.removeCallbacks(mTimedTask);
      }
      
      // clear the view and recycle every loaded frame
      if (mRadarImageView != null)
      {
         mRadarImageView.setImageBitmap(null);
      }
      if (mImageFrames != null)
      {
         for (Bitmap bitmap : mImageFrames)
         {
            if (bitmap != null)
            {
               bitmap.recycle();
            }
         }
         mImageFrames.clear();
         System.gc();
      }
   }
   
   
   /**
    * Resumes from the current mFramePos without resetting it.
    */
   public void playAnimation()
   {
      if (mHandler != null && mTimedTask != null)
         mHandler.post(mTimedTask);
   }
   
   
   public void pauseAnimation()
   {
      bPlaying = false;
      if (mHandler != null && mTimedTask != null)
         mHandler.removeCallbacks(mTimedTask);
   }

   private boolean bPlaying = false;   
   public boolean isPlaying(){
	   return bPlaying;
   }
   
   /**
    * Each run shows one frame, advances the position and schedules the next run, so the loop
    * continues until removeCallbacks or an exception; an exception marks playback as stopped.
    */
   private Runnable mTimedTask = new Runnable()
   {
      public void run()
      {
         try
         {
            bPlaying = true;
            Bitmap frame = mImageFrames.get((int) mFramePos);
            mRadarImageView.setImageBitmap(frame);
            String timestamp = mLocalTimestamps.get((int) mFramePos);
            mTimeDate.setText(timestamp);
            mFramePos++;
            // With ten frames, position 9 wraps to 0, so the sequence repeats.
            mFramePos %= ANIMATION_FRAMES;
            mHandler.postDelayed(mTimedTask, ANIMATION_FRAME_DELAY);
         }
         catch (Exception e)
         {
            DebugLog.ex("Error", e);
            bPlaying = false;
         }
      }
   };


   /**
    * Bundles the parameters of one load so they can be passed as the task's single argument.
    */
   public final class TaskHolder
   {
      public int startIndex;
      public int endIndex;
      public BaseMapFragment.VisibleMapRegion mapRegion;
      public List<String> timestampInventory;
   }   

   
   /**
    * Loads frames one after another off the main thread into the task's own lists, which
    * onPostExecute hands over to the shared lists on the main thread.
    */
   private class LoadFramesTask extends AsyncTask<TaskHolder, Void, Boolean>
   {
      private final List<Bitmap> mLoadedFrames = new ArrayList<Bitmap>();
      private final List<String> mLoadedTimestamps = new ArrayList<String>();
      @Override
      protected Boolean doInBackground(TaskHolder... params)
      {
         if (DebugLog.isInDebugMode())
         {
            DebugLog.v("+++ doInBackground() " + params[0] + " --- ");
         }
         try
         {
            BaseMapFragment.VisibleMapRegion mapRegion = params[0].mapRegion;
            for (int i = params[0].startIndex; i < params[0].endIndex; i++)
            {
               if (i < 0)
               {
                  // A negative index counts back from the end of the inventory: -2 with ten
                  // timestamps reads entry 8. The index itself is still passed unchanged to
                  // getRadarLink.
                  mLoadedTimestamps.add(SharedUtilities.convertGmtToLocal(params[0].timestampInventory.get(params[0].timestampInventory.size() + i),
                                                                                  "yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy hh:mm a z"));
               }
               else
               {
                  mLoadedTimestamps.add(SharedUtilities.convertGmtToLocal(params[0].timestampInventory.get(i), "yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy hh:mm a z"));
               }
               // A frame that fails to load is stored as null, keeping frames and timestamps
               // aligned by position.
               Bitmap bmp = ImageUtilities.loadImageFromUrl(mMapFragment.getRadarLink(i, mapRegion));
               mLoadedFrames.add(bmp);
            }
         }
         catch (Exception e)
         {
            DebugLog.ex("Error", e);
            // Any exception ends the load; frames already loaded are still handed over in
            // onPostExecute, but playback does not start.
            return false;
         }
         mFramePos = 0;
         return true;
      }

      @Override
      protected void onPreExecute()
      {
         if (mPlayButton != null)
         {
            // Marks the play button as selected as soon as loading begins.
            mPlayButton.setSelected(true);
         }
         if (mImageFrames == null)
         {
            mImageFrames = new ArrayList<Bitmap>();
         }
         mImageFrames.clear();
         if (mLocalTimestamps == null)
         {
            mLocalTimestamps = new ArrayList<String>();
         }
         mLocalTimestamps.clear();
      }

      @Override
      protected void onPostExecute(Boolean result)
      {
         if (DebugLog.isInDebugMode())
         {
            DebugLog.v("+++ onPostExecute() --- ");
         }
         // The shared lists are replaced here on the main thread, after the background work has
         // finished, so the running loop never sees half-filled lists.
         mImageFrames.clear();
         mImageFrames.addAll(mLoadedFrames);
         mLocalTimestamps.clear();
         mLocalTimestamps.addAll(mLoadedTimestamps);
         // The fragment is told that loading ended whether it succeeded or not.
         mMapFragment.finishedLoading();

         // some images were loaded, make sure we can do stuff
         if (result)
         {
            startAnimation();
         }
      }
   }
}
