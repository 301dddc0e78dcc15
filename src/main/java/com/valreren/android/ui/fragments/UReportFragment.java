/*
 * Lets a user send a report by email: picking an image or video, taking a photo, recording a
 * video, writing a plain email, or dialing a phone number. loadData calls bindView, which reads
 * the recipient, phone number and stats URL from the asset and shows buttons according to the
 * device. Pick and capture actions start another activity for a result, and onActivityResult turns
 * that result into a Uri and opens an email to the asset's address with it. For photos,
 * startTakePhoto chooses the output file path first and keeps it in contentUri, including across
 * saved instance state. onActivityResult then scans that file and builds the Uri from the path
 * instead of from the returned intent.
 */
package com.valreren.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.network.http.HttpUtilities;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.UReportAsset;
import com.valreren.android.library.utilities.SharedUtilities;
import com.valreren.android.ui.UiUtilities;
import com.valreren.android.utilities.GlobalUtilities;

import java.io.File;

/**
 * This fragment displays buttons that allow users to:
 * 1. Search for files on the phone
 * 2. Take a photo
 * 3. Record a video
 * 4. And send e-mail
 */
public class UReportFragment extends BaseFragment implements View.OnClickListener  {

    /**
     * Appended to each generated photo file name.
     */
    private static final String CONTENT_PHOTO_EXTENSION = ".jpg";

    /**
     * Assigned from mAsset in bindView. onClick and startCallNewsroom both read it.
     */
    private UReportAsset ureportAsset = null;
    private String contentUriRoot = GlobalUtilities.DEFAULT_CONTENT_URI_ROOT;
    /**
     * Holds the file path of the pending camera photo. It is written by startTakePhoto and saved
     * in onSaveInstanceState so it survives the fragment being recreated while the camera is in
     * front.
     */
    private String contentUri = "";
    private String mediaPrefix = "";

    private Button mRecordVideoButton = null;
    private Button mTakePhotoButton = null;
    private Button mSelectImageButton = null;
    private Button mSelectVideoButton = null;
    private Button mSendEmailButton = null;
    private Button mCallNewsRoomButton = null;

    /**
     * Recipient address copied from the asset in bindView, used for both the plain email and the
     * emails that carry media.
     */
    private String contactTo = "";

    public static UReportFragment newInstance(Asset asset) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ UREPORT newInstance(" + asset + ") --- ");

        UReportFragment fragment = new UReportFragment();
        BaseFragment.setupFragment(fragment, asset);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ UREPORT onCreateView() --- ");

        if (savedInstanceState != null) {
            // Restores the pending photo path written by onSaveInstanceState.
            contentUri = savedInstanceState.getString("contentUri", contentUri);
        }

        mMainView = inflater.inflate(R.layout.ureport_layout, null);

        mRecordVideoButton = (Button)mMainView.findViewById(R.id.record_video);
        mRecordVideoButton.setOnClickListener(this);
        // Record, photo and call buttons start hidden until bindView decides per device. Select
        // image, select video and email always stay visible.
        mRecordVideoButton.setVisibility(View.GONE);

        mTakePhotoButton = (Button)mMainView.findViewById(R.id.take_photo);
        mTakePhotoButton.setOnClickListener(this);
        mTakePhotoButton.setVisibility(View.GONE);

        mCallNewsRoomButton = (Button)mMainView.findViewById(R.id.call_newsroom);
        mCallNewsRoomButton.setOnClickListener(this);
        mCallNewsRoomButton.setVisibility(View.GONE);

        mSelectImageButton = (Button)mMainView.findViewById(R.id.select_image);
        mSelectImageButton.setOnClickListener(this);

        mSelectVideoButton = (Button)mMainView.findViewById(R.id.select_video);
        mSelectVideoButton.setOnClickListener(this);

        mSendEmailButton = (Button)mMainView.findViewById(R.id.send_email);
        mSendEmailButton.setOnClickListener(this);

        return mMainView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("contentUri", contentUri);
    }

    /**
    * No refresh button on the action bar.
    */
   @Override
   public boolean supportsRefresh() {
       return false;
   }

    /**
     * Loads the data for the asset.
     */
    @Override
    public void loadData() {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ loadData() --- ");

        super.loadData();

        // No data is fetched here: loading is marked finished at once, and the view is then bound
        // from the asset already held.
        finishedLoading();

        bindView();
    }

    /**
     * Called when the asset data has loaded.  Binds the asset data to the view.
     */
    private void bindView() {
        // The cast requires mAsset to be a UReportAsset.
        ureportAsset = (UReportAsset) mAsset;
        contactTo = ureportAsset.email;

        // The call button appears only when the asset has a non-empty phone number and
        // SharedUtilities.getTelephony returns true for this activity.
        if (!TextUtils.isEmpty(ureportAsset.phone) && SharedUtilities.getTelephony(getActivity())) {
            mCallNewsRoomButton.setVisibility(View.VISIBLE);
        } else {
            mCallNewsRoomButton.setVisibility(View.GONE);
        }

        PackageManager pm = getActivity().getPackageManager();
        // Both capture buttons depend on the camera feature, and both are hidden when the package
        // manager is null.
        if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            if (DebugLog.isInDebugMode()) DebugLog.d("Device has a camera");
            // this device has a camera
            mRecordVideoButton.setVisibility(View.VISIBLE);
            mTakePhotoButton.setVisibility(View.VISIBLE);
        } else {
            // No camera, no video
            mRecordVideoButton.setVisibility(View.GONE);
            mTakePhotoButton.setVisibility(View.GONE);
        }
    }

    /**
     * When an intent returns an Image/Video Uri this method receives the Uri and
     * sends an Email to a specific address.
     * @param requestCode - Used to differentiate intents.
     * @param resultCode - Codes used to indicate different scenarios.
     * @param data - Contains data from the returned Uri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DebugLog.isInDebugMode()) DebugLog.v(" +++ onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")  +++ ");

        // Any result code other than cancel goes on to launch an email. A cancel does nothing.
        if (Activity.RESULT_CANCELED != resultCode) {
            Uri contentURI = null;
            String[] to = new String[] {contactTo};

            switch (requestCode) {
                case GlobalUtilities.ACTIVITY_RESULT_SELECTFROMGALLERY: {
                    if (DebugLog.isInDebugMode()) DebugLog.v("Got photo from gallery " + resultCode);

                    // Image and video picks share this request code, since startSelectVideo also
                    // uses it, so this one case reads the picked Uri for both.
                    contentURI = data.getData();
                    break;
                }
                case GlobalUtilities.ACTIVITY_RESULT_FROMCAMERA_VIDEO: {
                    if (DebugLog.isInDebugMode()) DebugLog.v("Got video from camera " + resultCode);
                    // The video capture intent has no output file, so the recorded video's Uri
                    // comes from the returned intent.
                    contentURI = data.getData();
                    break;
                }
                case GlobalUtilities.ACTIVITY_RESULT_FROMCAMERA_PHOTO: {
                    if (DebugLog.isInDebugMode()) DebugLog.v("Got photo from camera " + resultCode);
                    // Asks the media scanner to index the new photo file. A null MIME type lets
                    // the scanner infer it from the .jpg extension.
                    new MediaScannerNotifier(getActivity(), contentUri, null);
                    File file = new File(contentUri);
                    // This case has no break and falls into default, which only breaks.
                    contentURI = Uri.fromFile(file);
                }
                default:
                    break;
            }
            // Runs for every non-cancel result. With an unlisted request code, contentURI stays
            // null and no media Uri is passed.
            SharedUtilities.launchEmail(getActivity(), "",
                to, getString(R.string.EmailSubjectLine), "", contentURI);
            if (DebugLog.isInDebugMode()) DebugLog.v(" --- onActivityResult() --- ");
        }
    }

    /**
     * Determines which button was pressed then calls the appropriate method.
     */
    @Override
    public void onClick(View v) {
        // The stats call is made for every click, before the action is dispatched.
        HttpUtilities.statsCall(getActivity(), ureportAsset.statsUrl);
        switch (v.getId()) {
            case R.id.record_video:
                startRecordVideo();
                break;
            case R.id.take_photo:
                startTakePhoto();
                break;
            case R.id.select_image:
                startSelectImage();
                break;
            case R.id.select_video:
                startSelectVideo();
                break;
            case R.id.send_email:
                startSendEmail();
                break;
            case R.id.call_newsroom:
                startCallNewsroom();
                break;
        }
    }

    /**
     * Opens the dialer with the newsroom phone number filled in.
     */
    private void startCallNewsroom() {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", ureportAsset.phone, null));
        startActivity(intent);
    }

    /**
     * Starts an intent to launch the e-mail client and attempts to populate some fields.
     */
    private void startSendEmail() {
        String[] to = new String[] {contactTo};

        // Unlike the email built in onActivityResult, this passes the report-a-story text where
        // that one passes an empty string, and a null Uri.
        SharedUtilities.launchEmail(getActivity(), getString(R.string.ureport_report_a_story),
            to, getString(R.string.EmailSubjectLine),
            "", null);
    }

    /**
     * Starts an intent for the user to select a video.
     */
    private void startSelectVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        // Reuses the gallery request code, so the chosen video is handled by the same case as a
        // picked image.
        startActivityForResult(intent, GlobalUtilities.ACTIVITY_RESULT_SELECTFROMGALLERY);
    }

    /**
     * Starts an intent for the user to select a photo from their Gallery.
     */
    private void startSelectImage() {
        // ACTION_PICK over external image media restricts the choice to stored images.
        Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(choosePictureIntent,
            GlobalUtilities.ACTIVITY_RESULT_SELECTFROMGALLERY);
    }

    /*
     * Take a Photo using the Native Camera & store it to a generated file location.
     */
    private void startTakePhoto() {
        mediaPrefix = getString(R.string.MediaPrefix);
        contentUriRoot = UiUtilities.generateContentUriRoot(getActivity());
        // The path is built from a per-device root, the media prefix and the .jpg extension. It is
        // stored before the camera starts so onActivityResult can find the file.
        contentUri = UiUtilities.generatePhotoFileName(contentUriRoot, mediaPrefix,
            CONTENT_PHOTO_EXTENSION, true);

        if (DebugLog.isInDebugMode()) DebugLog.d("UReportFragment contentUri: " + contentUri);

        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells the camera app to write the full-size image to this file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(contentUri)));

        startActivityForResult(intent, GlobalUtilities.ACTIVITY_RESULT_FROMCAMERA_PHOTO);
    }

    /**
     * Starts an intent to the default camera application.
     */
    private void startRecordVideo () {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(intent, GlobalUtilities.ACTIVITY_RESULT_FROMCAMERA_VIDEO);
    }

    /**
     * This class is used to tell the Phone to scan the newly created file.
     */
    private static class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
        private String path;
        private String mimeType;
        private MediaScannerConnection connection;

        /**
         * The connection opens as soon as the object is built. The scan runs once it connects, and
         * the connection is closed after that single scan completes.
         */
        public MediaScannerNotifier(Context context, String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(path, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }
}
