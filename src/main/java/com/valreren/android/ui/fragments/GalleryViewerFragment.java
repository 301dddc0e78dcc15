/*
 * Shows one gallery feed item as a plain image, with its title bar visible and a caption built
 * from the item's caption and credit, and saves the shown image to the device when the user
 * shares. newInstance stores the item in the arguments. onCreate then takes the item the
 * superclass exposes as mBaseFeedItem and keeps it both as mAsset and as mGalleryItem. bindView
 * always takes the plain-image path, so the scale and web views stay hidden. share() re-encodes
 * whatever drawable mImageView holds at that moment, so it only saves something useful after
 * setupAsImage has loaded the image.
 */
package com.valreren.android.ui.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.feed.external.BaseFeedItem;
import com.valreren.android.library.uberfeed.feed.external.gallery.GalleryItem;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.ui.UiUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GalleryViewerFragment extends ImageViewerFragment
{
    private TextView mTitleText;

    private GalleryItem mGalleryItem;

    public static GalleryViewerFragment newInstance(BaseFeedItem baseFeedItem)
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.v(" +++ newInstance(" + baseFeedItem + ") --- ");
        }
        GalleryViewerFragment fragment = new GalleryViewerFragment();
        Bundle args = new Bundle();
        // With a null item the fragment gets no arguments bundle at all, not an empty one.
        if (baseFeedItem != null)
        {
            args.putParcelable("BaseFeedItem", baseFeedItem);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This must be set here because ImageViewerFragment.onCreateView reads it to decide on the
        // click listener, and onCreate runs before onCreateView.
        bIsClickEnabled = false;
        mAsset = mBaseFeedItem;
        
        // Items of any other type leave mGalleryItem null, so setupAsImage and setImageCaption
        // leave the image, title and caption untouched.
        if (mBaseFeedItem instanceof GalleryItem) 
        {
            mGalleryItem = (GalleryItem)mBaseFeedItem;
            // mShareLink is only assigned for savable items; for any other item it keeps the value
            // the superclass gave it.
            if (mGalleryItem.canSave)
            {
                mShareLink = UiUtilities.generateContentUriRoot(getActivity());
            }
        }
        
        if (DebugLog.isInDebugMode())
        {
            DebugLog.v("GALLERY galleryItem: " + mGalleryItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null)
        {
            View titleFrame = view.findViewById(R.id.title_frame);
            if (titleFrame != null)
            {
                titleFrame.setVisibility(View.VISIBLE);
            }
            // This may be null if the layout has no such view, which is why setupAsImage checks it
            // before setting the title.
            mTitleText = (TextView)view.findViewById(R.id.title_text_view);
        }
        return view;
    }

    /**
     * Refresh and header text are turned off for gallery pages.
     */
    @Override
    protected boolean supportsRefresh() { return false; }

    @Override
    protected boolean supportsHeaderText() { return false; }
    
    @Override
    protected void share() 
    {
        final Activity context = getActivity();
        FileOutputStream out = null;
        try
        {
            if (DebugLog.isInDebugMode())
            {
                DebugLog.v(" +++ share() --- ");
            }
            // The file name is derived from the item's guid plus the string-resource extension, so
            // sharing the same item again reuses the same path.
            String imageFileName = UiUtilities.generatePhotoFileName(null, mGalleryItem.guid, getString(R.string.image_save_extension), false);
            File imageFile = new File(imageFileName);
            // Opening the stream creates or truncates the file before any image data is written.
            out = new FileOutputStream(imageFileName);
            
            if (DebugLog.isInDebugMode())
            {
                DebugLog.d("File name -> " + imageFileName);
                DebugLog.d("File -> " + imageFile.getName());
            }

            Bitmap shareImage = UiUtilities.drawableToBitmap(mImageView.getDrawable());
            // The image is always written as JPEG at quality 90, whatever extension the resource
            // supplies; flushing follows so the whole file is on disk before the media store reads
            // it.
            shareImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            
            // Makes the image visible in the gallery viewer.
            String result = MediaStore.Images.Media.insertImage(context.getContentResolver(), imageFile.getAbsolutePath(), mGalleryItem.title, mGalleryItem.imageCaption);

            // The success toast depends only on insertImage not throwing; its returned string,
            // which may be null, is only logged.
            SharedUtilities.makeToast(context, getString(R.string.image_saved), true);
            if (DebugLog.isInDebugMode())
            {
                DebugLog.d("File Result = " + result);
            }
        }
        catch(Exception e)
        {
            DebugLog.ex("Error Saving Image", e);
            SharedUtilities.makeToast(context, getString(R.string.image_save_error), true);
        }
        catch(OutOfMemoryError e)
        {
            DebugLog.ex("Error Saving Image", e);
            System.gc();
            SharedUtilities.makeToast(context, getString(R.string.image_save_error), true);
        }
        finally
        {
            try
            {
                // The stream is closed in finally on both success and failure, and a failed close
                // is only logged.
                if (out != null)
                {
                    out.close();
                }
            }
            catch(IOException e)
            {
                DebugLog.ex("Error", e);
            }
        }
    }
                                         
    @Override
    public void bindView()
    {
        // This overrides the parent's animation or scale choice and always shows the plain image.
        setupAsImage();
    }
    
    @Override
    protected void setupAsImage()
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.v("setupAsImage()");
        }
        
        // Only mImageView is filled below, so the web and scale views are hidden to keep them from
        // showing stale content.
        mImageViewer.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.VISIBLE);
        mWebViewer.setVisibility(View.GONE);
        mScaleImageView.setVisibility(View.GONE);
        
        if (mGalleryItem != null)
        {
            // The high-resolution media field is loaded, not the "large" size the parent requests.
            showImage(mImageView, mGalleryItem.mediaHires);
            setImageCaption();
        }
        if (mTitleText != null && mGalleryItem != null)
        {
            mTitleText.setText(mGalleryItem.title);
        }
    }
    
    @Override
    protected void setImageCaption()
    {
        // Example: caption "Sunset" with credit "Staff" becomes "Sunset " + prefix + " Staff". A
        // credit without a caption is dropped and the caption is hidden, and with no gallery item
        // the wrapper keeps the hidden state from onCreateView.
        TextView imageCaption = (TextView)mMainView.findViewById(R.id.image_headline);
        StringBuilder caption = new StringBuilder();
        if (mGalleryItem != null)
        {
            if (!TextUtils.isEmpty(mGalleryItem.imageCaption))
            {
                caption.append(mGalleryItem.imageCaption);
                if (!TextUtils.isEmpty(mGalleryItem.imageCredit))
                {
                    caption.append(" ");
                    caption.append(getString(R.string.gallery_image_credit_prefix));
                    caption.append(" ");
                    caption.append(mGalleryItem.imageCredit);
                }
                imageCaption.setText(caption.toString());
                mImageCaptionWrapper.setVisibility(View.VISIBLE);
            }
            else
            {
                hideImageCaption();
            }
        }
    }
}
