/*
 * Opens each media asset type through IntentFactory.getIntent, as a navigation item does, and
 * checks the resulting screen under Robolectric with native graphics. Remote content comes from
 * TestApp's server, from unreachable() for failures, or from HeldStreams, a local socket server
 * whose answers and hang-ups the AAC test times with latches. started() takes started intents from
 * the application's record and clears the rest, and tests that follow an intent launch its
 * activity by hand. AudioController is a single shared instance, so each audio test reads its
 * state right after its own actions. MediaScanner registers as the media provider that the UReport
 * camera path calls.
 */
package com.valreren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galrevex.kdfw.R;
import com.valreren.android.TestApp;
import com.valreren.android.library.audio.AudioController;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.AudioAsset;
import com.valreren.android.library.uberfeed.assets.GalleryAsset;
import com.valreren.android.library.uberfeed.assets.UReportAsset;
import com.valreren.android.library.uberfeed.assets.VideoAsset;
import com.valreren.android.library.uberfeed.assets.WebAsset;
import com.valreren.android.library.uberfeed.feed.external.gallery.GalleryItem;
import com.valreren.android.library.uberfeed.feed.external.gallery.parsers.UspGalleryXmlFeedParser;
import com.valreren.android.ui.fragments.GalleryViewerFragment;
import com.valreren.android.ui.fragments.SettingsFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Gallery, video, audio, web page and UReport, each opened from the intent IntentFactory builds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {
	/**
	 * The stream the playlist must resolve to; ShadowMediaPlayer needs media info registered for
	 * this exact address before it can play it.
	 */
	private static final String STREAM = "http://localhost/audio/stream.mp3";
	private Application app;

	@Before
	public void setUp() {
		// Called before any launch in every test, for what TestApp.server() sets up.
		TestApp.server();
		app = RuntimeEnvironment.getApplication();
	}

	/** Opens the asset as a navigation item does (UiUtilities.startActivity). */
	private Activity open(Asset asset) throws Exception {
		// Launches the intent getIntent returns; for some assets getIntent starts something itself
		// and returns null, as the web test checks.
		return TestApp.launch(IntentFactory.getIntent(app, asset, 4, true, 4, null));
	}

	/** An address where nothing listens. */
	private static String unreachable() throws Exception {
		// Port 0 lets the system choose a free port; closing the socket at the end of try leaves
		// that port unbound, so a connection to it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort();
		}
	}

	/** The last activity the app asked the phone to start (the others are dropped). */
	private Intent started() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Clearing after each read keeps a later call from returning an intent an earlier step
		// left behind.
		shadowOf(app).clearNextStartedActivities();
		return intent;
	}

	private static String alertMessage(FragmentActivity activity) {
		// Found by its tag; null until the activity has shown the alert, which lets idleUntil poll
		// for it.
		DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BaseFragmentActivity.ALERT_DIALOG);
		return alert == null ? null : ((TextView) alert.getDialog().findViewById(R.id.alert_message)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void galleryGridOpensPhotoWithCaptionSlideshowAndSave() throws Exception {
		// can_save is true, so the viewer offers saving.
		Activity grid = open(new GalleryAsset(new JSONObject("{type:'gallery',id:'g',title:'Photos',can_save:true,url:'http://localhost/gallery/photos.xml'}")));
		final GridView cells = (GridView) grid.findViewById(R.id.menu_grid);
		// Two cells for the two photos in the feed.
		assertTrue(TestApp.idleUntil(() -> cells.getChildCount() == 2, 20000));
		assertTrue(TestApp.describe(grid).contains("Sunset over the lake"));

		// Tapping the second cell opens the swiper at position 2/2.
		cells.performItemClick(cells.getChildAt(1), 1, 1);
		final FragmentActivity photos = (FragmentActivity) TestApp.launch(TestApp.nextStartedActivity(5000));
		assertTrue(photos instanceof GallerySwiperFragmentActivity);
		assertEquals("2/2", text(photos, R.id.image_position_text_view));
		// current returns the viewer fragment whose menu is visible, the page on screen, since
		// more than one viewer fragment can be attached.
		final GalleryViewerFragment shown = (GalleryViewerFragment) current(photos);
		final ImageView image = (ImageView) shown.getView().findViewById(R.id.mainImageView);
		assertTrue(TestApp.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable, 20000));
		assertEquals("Sunset over the lake", ((TextView) shown.getView().findViewById(R.id.title_text_view)).getText().toString());
		assertEquals("Viewer photo of the sunset Photo: K. Lee", ((TextView) shown.getView().findViewById(R.id.image_headline)).getText().toString());

		// save (the share item of a gallery that allows saving) keeps the photo on screen
		RoboMenuItem save = new RoboMenuItem();
		save.setTitle(app.getString(R.string.actionbar_share));
		photos.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, save);
		assertEquals(app.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
		// The saved file is named after the photo and must be non-empty; File.length is 0 for a
		// file that does not exist.
		assertTrue(new File(UiUtilities.generatePictureFilePath(null), "photo-2.jpg").length() > 0);
		// Saving must not recycle the bitmap still shown on screen.
		assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());

		// the slideshow steps on from the last photo to the first
		photos.findViewById(R.id.play_image_view).performClick();
		// From 2/2 one slideshow step wraps round to 1/2.
		TestApp.idle(300);
		assertEquals("1/2", text(photos, R.id.image_position_text_view));
	}

	private static Fragment current(FragmentActivity activity) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			// isMenuVisible tells the page on screen apart from the other attached pages.
			if (fragment instanceof GalleryViewerFragment && fragment.isMenuVisible()) {
				return fragment;
			}
		}
		return null;
	}

	@Test
	public void galleryChannelTagsAfterTheLastPhotoLeaveItsTitle() throws Exception {
		String xml = "<rss><channel><item><title>County fair opens</title><guid>photo-1</guid></item>"
				+ "<image><title>Photos</title></image></channel></rss>";
		// Parsed from an in-memory stream; the channel's image title comes after the item and must
		// not replace the item's title.
		GalleryItem photo = (GalleryItem) new UspGalleryXmlFeedParser(new ByteArrayInputStream(xml.getBytes("UTF-8"))).parse().getFeedItems().get(0);
		assertEquals("County fair opens", photo.title);
	}

	@Test
	public void galleryThatFailsShowsTheError() throws Exception {
		// The feed URL points at a port nothing listens on, so the load fails.
		FragmentActivity grid = (FragmentActivity) open(new GalleryAsset(new JSONObject("{type:'gallery',id:'g',title:'Photos',url:'" + unreachable() + "/photos.xml'}")));
		assertTrue(TestApp.idleUntil(() -> alertMessage(grid) != null, 20000));
		// The generic loading-error text is shown, and the grid below stays empty.
		assertEquals(app.getString(R.string.loading_error), alertMessage(grid));
		assertEquals(0, ((GridView) grid.findViewById(R.id.menu_grid)).getChildCount());
	}

	@Test
	public void videoPlaysTheStreamAndClosesAtTheEnd() throws Exception {
		String url = "http://localhost/video/clip.mp4";
		Activity video = open(new VideoAsset(new JSONObject("{type:'video',id:'v',title:'Newscast',url:'" + url + "'}")));
		assertTrue(video instanceof VideoFragmentActivity);
		VideoView view = (VideoView) video.findViewById(R.id.video_view);
		// The video view is given the asset's URL as its path.
		assertEquals(url, shadowOf(view).getVideoPath());

		// Calls the completion listener the activity set, as the end of playback would, with a
		// null player.
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
	}

	private static AudioAsset audio(String type, String url) throws Exception {
		// The JSON is built by concatenation, so type and url must not contain a quote.
		return new AudioAsset(new JSONObject("{type:'audio',id:'a',title:'Radio',description:'Live radio',media_type:'" + type + "',url:'" + url + "'}"));
	}

	@Test
	public void audioPlaysThePlaylistStreamWithNotification_stopAndPhoneCallEndIt() throws Exception {
		// Registers a 600-second stream with no preparation delay, so prepare completes at once
		// and play can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(600000, 0));
		// The asset names a .pls playlist; the controller must resolve it to STREAM before play
		// works.
		Activity screen = open(audio("audio/mpeg", "http://localhost/audio/stream.pls"));
		assertTrue(screen instanceof AudioFragmentActivity);
		assertTrue(TestApp.describe(screen).contains("Live radio"));
		final AudioController audio = AudioController.getInstance();
		assertTrue(TestApp.idleUntil(() -> STREAM.equals(audio.mAudioStreamLink), 20000));

		final View play = screen.findViewById(R.id.button_play);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		play.performClick();
		assertTrue(TestApp.idleUntil(() -> play.isSelected(), 5000));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(audio.mMediaPlayer).getState());
		// The first posted notification's title names the asset.
		assertEquals("Playing: Radio", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

		// A second tap stops playback and removes the notification.
		play.performClick();
		TestApp.idle(100);
		assertFalse(play.isSelected());
		assertFalse(audio.isPlaying());
		assertEquals(0, shadowOf(notifications).size());

		// a stream that fails takes its notification away
		play.performClick();
		assertTrue(TestApp.idleUntil(() -> audio.isPlaying(), 5000));
		assertEquals(1, shadowOf(notifications).size());
		// An error reported by the player must also clear the notification.
		shadowOf(audio.mMediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		TestApp.idle(100);
		assertEquals(0, shadowOf(notifications).size());

		// a call that rings stops the audio
		play.performClick();
		assertTrue(TestApp.idleUntil(() -> audio.isPlaying(), 5000));
		// A phone-state broadcast comes first, then the call state is set, with idling in between
		// so the app can react to each in turn.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		TestApp.idle(100);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5555550100");
		TestApp.idle(100);
		assertFalse(audio.isPlaying());
		assertFalse(play.isSelected());
	}

	@Test
	public void aacStreamThatFailsShowsTheErrorDialog() throws Exception {
		final FragmentActivity screen = (FragmentActivity) open(audio("audio/aac", unreachable() + "/stream.aac"));
		// The audio/aac media type sets this flag on the shared controller as soon as the screen
		// opens.
		assertTrue(AudioController.getInstance().bAacLibraryNeeded);
		screen.findViewById(R.id.button_play).performClick();
		assertTrue(TestApp.idleUntil(() -> alertMessage(screen) != null, 20000));
		assertEquals(app.getString(R.string.audio_error_message), alertMessage(screen));
		assertFalse(screen.findViewById(R.id.button_play).isSelected());
		// the failed stream no longer counts as playing: the next audio screen offers play
		assertFalse(AudioController.getInstance().isPlaying());
		// A second screen for the same asset must show play, not a stale playing state.
		assertFalse(open(audio("audio/aac", unreachable() + "/stream.aac")).findViewById(R.id.button_play).isSelected());
	}

	@Test
	@Config(shadows = PhoneMediaPlayer.class)
	public void audioTappedAgainWhilePreparingReleasesTheFirstPlayer() throws Exception {
		String slow = "http://localhost/audio/slow.mp3";
		// A 60-second preparation delay keeps the first player in PREPARING when the second tap
		// comes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(slow), new ShadowMediaPlayer.MediaInfo(600000, 60000));
		View play = open(audio("audio/mpeg", slow)).findViewById(R.id.button_play);
		play.performClick();
		MediaPlayer first = AudioController.getInstance().mMediaPlayer;
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(first).getState());
		play.performClick();
		// END is the state ShadowMediaPlayer reports after release().
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(AudioController.getInstance().mMediaPlayer).getState());
	}

	/** An AAC stream on this machine: each connection is answered when the test says, then fed until the player hangs up. */
	private static final class HeldStreams extends Thread {
		/**
		 * Bound to a free port as the object is built, before the thread starts, so url() is valid
		 * at once.
		 */
		private final ServerSocket socket = new ServerSocket(0);
		/**
		 * One latch per accepted connection, in accept order; the copy-on-write lists let the test
		 * thread read them while the accept thread adds to them.
		 */
		private final List<CountDownLatch> answers = new CopyOnWriteArrayList<CountDownLatch>();
		private final List<CountDownLatch> hangUps = new CopyOnWriteArrayList<CountDownLatch>();

		HeldStreams() throws Exception {
			// Daemon, so a test that never closes the socket does not keep the JVM running.
			setDaemon(true);
			start();
		}

		String url() {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/stream.aac";
		}

		@Override
		public void run() {
			try {
				while (true) {
					// Blocks until a client connects; closing the socket makes accept throw, which
					// ends the loop.
					final Socket client = socket.accept();
					final CountDownLatch answer = new CountDownLatch(1), hangUp = new CountDownLatch(1);
					answers.add(answer);
					hangUps.add(hangUp);
					// Each client gets its own thread, so a held answer does not stop later
					// connections from being accepted.
					new Thread(() -> {
						try {
							// Nothing is sent until the test counts down this connection's answer
							// latch.
							answer.await();
							OutputStream out = client.getOutputStream();
							// A bare HTTP/1.0 header with no length, then zero-filled 4 KB blocks
							// every 10 ms until a write fails.
							out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/aac\r\n\r\n".getBytes("US-ASCII"));
							while (true) {
								out.write(new byte[4096]);
								Thread.sleep(10);
							}
						} catch (Exception e) {
							// A write that fails once the player closes the connection ends up
							// here and marks the hang-up.
							hangUp.countDown();
						}
					}).start();
				}
			} catch (Exception closed) {
				// the test is over
			}
		}

		boolean hungUp(int connection) throws Exception {
			// Waits up to five seconds; false if that connection was not closed by then.
			return hangUps.get(connection).await(5, TimeUnit.SECONDS);
		}
	}

	@Test
	public void aacStreamTappedAgainWhileBufferingStopsTheFirst_andStopThenReachesTheSecond() throws Exception {
		final HeldStreams streams = new HeldStreams();
		final View play = open(audio("audio/aac", streams.url())).findViewById(R.id.button_play);
		play.performClick();
		// The first tap opens connection 0.
		assertTrue(TestApp.idleUntil(() -> streams.answers.size() == 1, 5000));
		// still buffering, so the button offers play again
		play.performClick();
		assertTrue(TestApp.idleUntil(() -> streams.answers.size() == 2, 5000));
		// Only now is the first stream answered, and the first player must then close it.
		streams.answers.get(0).countDown();
		assertTrue(streams.hungUp(0));
		// the first player's last callbacks come after the second player was made
		TestApp.idle(200);

		// The second stream is answered and must reach playing; the stop tap after it must close
		// connection 1.
		streams.answers.get(1).countDown();
		assertTrue(TestApp.idleUntil(() -> play.isSelected(), 5000));
		play.performClick();
		assertTrue(streams.hungUp(1));
		// Closing the server socket ends the accept loop.
		streams.socket.close();
	}

	@Test
	public void webPageInAppWithBackForwardAndBrowser_orTheDeviceBrowser() throws Exception {
		String first = "http://localhost/web/s-1.html";
		Activity web = open(new WebAsset(new JSONObject("{type:'web',id:'w',title:'Web site',url:'" + first + "'}")));
		WebView view = (WebView) web.findViewById(R.id.webview);
		assertEquals(first, shadowOf(view).getLastLoadedUrl());
		// a link inside the page opens in the app (the phone's WebView keeps the history and finishes loading)
		shadowOf(view).pushEntryToHistory(first);
		// Fires the page-load callbacks so the activity's client sees the first page finish.
		shadowOf(view).performSuccessfulPageLoadClientCallbacks();
		// The app's client must load the link in the same view rather than hand it elsewhere.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost/web/s-2.html");
		assertEquals("http://localhost/web/s-2.html", shadowOf(view).getLastLoadedUrl());
		shadowOf(view).pushEntryToHistory("http://localhost/web/s-2.html");
		TestApp.idle(100);
		// Back is enabled once the view has history.
		assertTrue(web.findViewById(R.id.leftArrow).isEnabled());
		web.findViewById(R.id.leftArrow).performClick();
		assertEquals(first, view.getUrl());
		web.findViewById(R.id.rightArrow).performClick();
		assertEquals("http://localhost/web/s-2.html", view.getUrl());
		web.findViewById(R.id.openInBrowser).performClick();
		// Open-in-browser starts a view intent for the current page.
		assertEquals(Uri.parse("http://localhost/web/s-2.html"), started().getData());

		// a stream link, or the setting, goes to the device browser
		assertNull(IntentFactory.getIntent(web, new WebAsset(new JSONObject("{type:'web',url:'http://localhost/live.m3u8'}")), 4, true, 4, null));
		assertEquals("video/*", started().getType());
		// A static setting, reset in finally so other tests keep the in-app browser.
		SettingsFragment.useDeviceWebBrowser = true;
		try {
			assertNull(IntentFactory.getIntent(web, new WebAsset(new JSONObject("{type:'web',url:'" + first + "'}")), 4, true, 4, null));
		} finally {
			SettingsFragment.useDeviceWebBrowser = false;
		}
		assertEquals(Uri.parse(first), started().getData());
	}

	@Test
	public void uReportCapturesOrPicksAndEmails_orDials() throws Exception {
		// Camera and telephony features are turned on so the screen offers capture and dialing.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		// MediaScanner is registered under the media authority so calls made there reach it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Activity ureport = open(new UReportAsset(new JSONObject("{type:'ureport',id:'u',title:'UReport',email:'ureport@localhost',phone:'5555550100'}")));

		ureport.findViewById(R.id.take_photo).performClick();
		Intent camera = started();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The result intent is null: the photo is at the path the app chose before starting the
		// camera.
		shadowOf(ureport).receiveResult(camera, Activity.RESULT_OK, null);
		// The attachment is the file Uri of the path MediaScanner was last given.
		assertEmail(started(), Uri.fromFile(new File(MediaScanner.scanned)));

		// the photo still reaches the email when the phone ended the app while the camera was open
		ActivityController<? extends Activity> ended = Robolectric.buildActivity(ureport.getClass(), ureport.getIntent()).setup();
		ended.get().findViewById(R.id.take_photo).performClick();
		camera = started();
		// Captured now, before the recreated screen can overwrite scanned.
		File photo = new File(MediaScanner.scanned);
		Bundle state = new Bundle();
		// Follows the system order: pause, save state, stop, destroy.
		ended.pause().saveInstanceState(state).stop().destroy();
		shadowOf(Robolectric.buildActivity(ureport.getClass(), ureport.getIntent()).setup(state).get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEmail(started(), Uri.fromFile(photo));

		ureport.findViewById(R.id.select_video).performClick();
		Intent pick = started();
		assertEquals("video/*", pick.getType());
		Uri video = Uri.parse("content://media/external/video/media/7");
		shadowOf(ureport).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));
		assertEmail(started(), video);

		ureport.findViewById(R.id.record_video).performClick();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started().getAction());
		ureport.findViewById(R.id.select_image).performClick();
		assertEquals(Intent.ACTION_PICK, started().getAction());
		ureport.findViewById(R.id.send_email).performClick();
		// Email alone sends no attachment.
		assertEmail(started(), null);

		ureport.findViewById(R.id.call_newsroom).performClick();
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5555550100", dial.getDataString());
	}

	/** The phone's media provider, as far as Android asks it to scan the camera's output file (content Uri of it). */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Static so the test can read what the last call passed; it carries over between tests.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The file path arrives as arg; the returned bundle carries a fixed content Uri under
			// EXTRA_STREAM.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The remaining provider methods are not used by the scan and return nothing.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private static void assertEmail(Intent chooser, Uri attachment) {
		// The email goes through a chooser, and the real send intent is its EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// Only the first address is checked.
		assertEquals("ureport@localhost", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// A null attachment asserts that no stream extra is present.
		assertEquals(attachment, email.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
