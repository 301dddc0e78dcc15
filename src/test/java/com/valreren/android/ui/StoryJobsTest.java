/*
 * Drives the story swiper, a single story page, the share action, the font-size dialog, the image
 * and animation viewer and a face-cropped thumbnail under Robolectric, with TestApp's StubServer
 * answering feed and image requests. Each test builds an Intent, either through IntentFactory or
 * by clicking through the main list, and launches it with TestApp.launch. Views load
 * asynchronously, so tests poll with TestApp.idleUntil until the wanted view exists before
 * asserting. setUp clears the server's request log so that storyRequest and requested only see
 * fetches made by the current test. The view helpers walk the tree depth-first and return the
 * first match.
 */
package com.valreren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.TestApp;
import com.valreren.android.activities.SplashFragmentActivity;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.ImageAsset;
import com.valreren.android.library.uberfeed.assets.StoryAsset;
import com.valreren.android.library.uberfeed.utilities.ImageUrlFactory;
import com.valreren.android.library.widget.NetworkImageView;
import com.valreren.android.ui.fragments.SettingsFragment;
import com.viewpagerindicator.PageIndicator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Story swiper, story, share, font size and the image viewer, with the stand-in server answering. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryJobsTest {
	/**
	 * Headline the server returns for story s-1; tests wait for this text to know that the first
	 * page has finished loading.
	 */
	private static final String S1 = "City council approves new budget";
	private Application app;

	@Before
	public void setUp() {
		// Without this, request lookups would return the first matching fetch from an earlier
		// test, since they stop at the first path match.
		TestApp.server().clearRequests();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds a minimal story feed object. extra is spliced in after the url, so it must start with
	 * a comma, e.g. ",share:{url:'...'}". The title becomes "T " plus the id, e.g. "T s-2", which
	 * the share test expects as the subject. The url ends in '?' so the app's request sizes are
	 * appended directly to it.
	 */
	private static StoryAsset story(String id, String extra) throws Exception {
		return new StoryAsset(new JSONObject("{type:'story',id:'" + id + "',title:'T " + id + "',url:'http://localhost/story/" + id + "?'" + extra + "}"));
	}

	/** The swiper over the given stories, opened at position as IntentFactory builds it. */
	private Activity swiper(int position, Asset... stories) throws Exception {
		// IntentFactory takes a List, so the varargs are copied into one.
		List<Asset> list = new ArrayList<Asset>();
		for (Asset a : stories) {
			list.add(a);
		}
		// The asset argument is null and the story list is passed, so the position picks which
		// story the swiper opens at. The assert only checks that the Intent targets
		// SwiperFragmentActivity.
		Intent intent = IntentFactory.getIntent(app, null, 0, false, position, list);
		assertEquals(SwiperFragmentActivity.class.getName(), intent.getComponent().getClassName());
		return TestApp.launch(intent);
	}

	/** The headline of the story page that is on screen, waiting for it. */
	private static View page(Activity swiper, final String headline) {
		// A one-element array lets the lambda store the view it finds, since a lambda can only
		// capture effectively final locals.
		final View[] found = new View[1];
		assertTrue("story on screen: " + headline, TestApp.idleUntil(() -> (found[0] = find(swiper.getWindow().getDecorView(), headline, true)) != null, 20000));
		return found[0];
	}

	private static View find(View view, String text) {
		return find(view, text, false);
	}

	/** The shown TextView with exactly this text (a story headline on screen, if asked), or null. */
	private static View find(View view, String text, boolean headline) {
		// isShown is false if the view or any ancestor is hidden, so text inside hidden sections
		// is skipped.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			int[] at = new int[2];
			view.getLocationOnScreen(at);
			// In headline mode, only a view with the R.id.title id whose left edge lies within [0,
			// root width) counts. This skips neighbouring ViewPager pages laid out off screen:
			// with a 480-wide root, a page starting at x = 480 is rejected.
			if (!headline || (view.getId() == R.id.title && at[0] >= 0 && at[0] < view.getRootView().getWidth())) {
				return view;
			}
		}
		// Depth-first search in child order; the first match wins, and null means no shown view
		// matched.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View v = find(((ViewGroup) view).getChildAt(i), text, headline);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The story layout (a ScrollView root) that holds the headline view. */
	private static View storyRoot(View headline) {
		View v = headline;
		// findViewById also checks the view itself, so the loop climbs until it reaches an
		// ancestor whose subtree holds the story body WebView. It relies on the headline sitting
		// inside such a layout.
		while (v.findViewById(R.id.webview_story_body) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static MenuItem menuItem(Activity activity, String title) {
		// The shadow's options menu is matched by title text; String.valueOf turns a null title
		// into "null", so such items never match a real title.
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	private static void select(Activity activity, String title) {
		// Delivers the item as if it had been picked from the options panel, then idles 300 ms so
		// any dialog or activity it starts is in place before the test looks for it.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(activity, title));
		TestApp.idle(300);
	}

	/**
	 * Returns the first logged request for this story's path, or null if it was never fetched; its
	 * query is checked separately.
	 */
	private StubServer.Request storyRequest(String id) {
		for (StubServer.Request r : TestApp.server().requests()) {
			if (r.path.equals("/story/" + id)) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void swiperFromMainScreenPagesThroughTheListsStories() throws Exception {
		// The splash screen starts the main screen; nextStartedActivity waits up to 20 s for that
		// Intent.
		Robolectric.buildActivity(SplashFragmentActivity.class).setup();
		Activity main = TestApp.launch(TestApp.nextStartedActivity(20000));
		final ListView list = (ListView) main.findViewById(android.R.id.list);
		// Waits until the list holds more than three rows, then skips leading rows that are not
		// stories so that the click hits a story.
		assertTrue(TestApp.idleUntil(() -> list.getCount() > 3, 20000));
		int pos = 0;
		while (!(list.getItemAtPosition(pos) instanceof StoryAsset)) {
			pos++;
		}
		list.performItemClick(null, pos, 0);
		Intent intent = TestApp.nextStartedActivity(5000);
		assertEquals(SwiperFragmentActivity.class.getName(), intent.getComponent().getClassName());
		Activity swiper = TestApp.launch(intent);
		page(swiper, S1);
		// the story url ends in '?', the request sizes are appended as they are
		assertEquals(ImageUrlFactory.sREQUESTSIZES, storyRequest("s-1").query);
		// The pager is looked up by an id equal to the hash code of the string "VP".
		ViewPager pager = (ViewPager) swiper.findViewById("VP".hashCode());
		// Three stories means the swiper was given the list's stories rather than just the clicked
		// one.
		assertEquals(3, pager.getAdapter().getCount());
		assertNotNull((PageIndicator) swiper.findViewById(R.id.indicator));
		// Jumps to the second page without a smooth scroll. The page helper then waits for its
		// headline, and s-2 must have been fetched by then.
		pager.setCurrentItem(1, false);
		page(swiper, "Storms expected this weekend");
		assertNotNull(storyRequest("s-2"));
		TestApp.screenshot(swiper, "story-swiper");
	}

	@Test
	public void storyShowsBodyMediaAndRelatedStoriesThatOpen() throws Exception {
		Activity swiper = swiper(0, story("s-1", ""));
		View root = storyRoot(page(swiper, S1));
		assertNotNull(find(root, "By A. Reporter"));
		assertNotNull(find(root, "2024-05-06 10:00"));
		WebView body = (WebView) root.findViewById(R.id.webview_story_body);
		String html = shadowOf(body).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<strong>CITY HALL &mdash;</strong> <p>The city council approved"));
		// A color resource with an alpha channel reads as nine characters, e.g. "#ff112233".
		// substring(3) drops the '#' and the alpha pair, leaving "112233", which is the form the
		// story HTML is expected to contain after "color:".
		String color = app.getString(R.color.theme_text);
		assertTrue(html, html.contains("color:" + (color.length() == 9 ? color.substring(3) : color) + ";"));
		// media pager: two images and the video (the in-story ad slot may sit among them)
		ViewPager media = (ViewPager) ((ViewGroup) root.findViewById(R.id.assets)).getChildAt(0);
		assertEquals(View.VISIBLE, media.getVisibility());
		assertTrue(media.getAdapter().getCount() >= 3);
		// A down and an up event 50 ms apart at (50, 50) form a tap on the first media page. The
		// tap should open MediaFragmentActivity with the tapped ImageAsset under the "BaseAsset"
		// extra.
		long t = SystemClock.uptimeMillis();
		media.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		media.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		Intent image = TestApp.nextStartedActivity(5000);
		assertEquals(MediaFragmentActivity.class.getName(), image.getComponent().getClassName());
		assertEquals("Council chamber", ((ImageAsset) image.getParcelableExtra("BaseAsset")).title);
		// related stories: s-2 and s-3, each opens the swiper at its own place
		ViewGroup related = (ViewGroup) root.findViewById(R.id.related_stories_container);
		assertEquals(View.VISIBLE, root.findViewById(R.id.related_stories).getVisibility());
		// Climbs from the headline TextView to the nearest ancestor that has a click listener,
		// which is the row that opens the story.
		View row = (View) find(related, "Local team wins title").getParent();
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		TestApp.screenshot(swiper, "story");
		row.performClick();
		Intent intent = TestApp.nextStartedActivity(5000);
		// MenuPosition 1 is the second related story, so the new swiper opens at that place.
		assertEquals(1, intent.getIntExtra("MenuPosition", -1));
		Activity next = TestApp.launch(intent);
		page(next, "Local team wins title");
	}

	@Test
	public void shareSendsTheStorysLink() throws Exception {
		Activity swiper = swiper(0, story("s-2", ",share:{url:'http://localhost/web/s-2.html'}"));
		page(swiper, "Storms expected this weekend");
		// Drains activities started while loading, so that the next started activity read after
		// the menu action is the share chooser.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		select(swiper, app.getString(R.string.actionbar_share));
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("T s-2", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the share url followed by " #" and more text, so only the prefix is
		// checked.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://localhost/web/s-2.html #"));
	}

	@Test
	public void fontSizeChosenInTheStoryIsSavedAndShown() throws Exception {
		Activity swiper = swiper(0, story("s-2", ""));
		WebView body = (WebView) storyRoot(page(swiper, "Storms expected this weekend")).findViewById(R.id.webview_story_body);
		// The page starts at the default text zoom of 100.
		assertEquals(100, body.getSettings().getTextZoom());
		select(swiper, app.getString(R.string.font_size));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, dialog.getListView().getAdapter().getCount());
		// The third of the three choices is saved as the string "2", and its story text zoom is
		// 200.
		shadowOf(dialog).clickOnItem(2);
		TestApp.idle(1000);
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString(SettingsFragment.FONT_SAVE_LOCATION, null));
		// The page and its WebView are looked up afresh on each poll, so the check does not depend
		// on body remaining the same view.
		assertTrue(TestApp.idleUntil(() -> ((WebView) storyRoot(page(swiper, "Storms expected this weekend"))
				.findViewById(R.id.webview_story_body)).getSettings().getTextZoom() == 200, 10000));
	}

	@Test
	public void storyFeedThatFailsShowsRetryDialog() throws Exception {
		// nothing listens on port 9: the load fails with an IOException
		Activity swiper = swiper(0, new StoryAsset(new JSONObject("{type:'story',id:'x',title:'X',url:'http://localhost:9/story/x?'}")));
		// The retry dialog is a support DialogFragment registered under
		// BaseFragmentActivity.ALERT_DIALOG.
		final FragmentManager fm = ((FragmentActivity) swiper).getSupportFragmentManager();
		assertTrue(TestApp.idleUntil(() -> fm.findFragmentByTag(BaseFragmentActivity.ALERT_DIALOG) != null, 20000));
		// The first dialog is kept so that the retry can be detected as a different fragment
		// instance under the same tag.
		final DialogFragment first = (DialogFragment) fm.findFragmentByTag(BaseFragmentActivity.ALERT_DIALOG);
		AlertDialog dialog = (AlertDialog) first.getDialog();
		assertEquals(app.getString(R.string.error_retry), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// retry loads the story again, which fails again
		assertTrue(TestApp.idleUntil(() -> fm.findFragmentByTag(BaseFragmentActivity.ALERT_DIALOG) != null
				&& fm.findFragmentByTag(BaseFragmentActivity.ALERT_DIALOG) != first, 20000));
	}

	@Test
	public void imageViewerShowsTheScreensSizeZoomableWithCaption() throws Exception {
		// All four sizes point at one file but carry distinct queries (230, 320, 480, 640), so the
		// logged query shows which size the viewer fetched.
		ImageAsset image = new ImageAsset(new JSONObject("{type:'image',id:'i',title:'Photo of the day',size_urls:{"
				+ "'230x195':'http://localhost/img/photo_l.png?230','320x240':'http://localhost/img/photo_l.png?320',"
				+ "'480x320':'http://localhost/img/photo_l.png?480','640x480':'http://localhost/img/photo_l.png?640'}}"));
		Intent intent = IntentFactory.getIntent(app, image, 0, false, 0, null);
		assertEquals(MediaFragmentActivity.class.getName(), intent.getComponent().getClassName());
		Activity viewer = TestApp.launch(intent);
		final ScaleImageView scale = (ScaleImageView) viewer.findViewById(R.id.mainScaleImageView);
		assertTrue(TestApp.idleUntil(() -> scale.getDrawable() instanceof BitmapDrawable, 20000));
		// The fetched size must be the one ImageUrlFactory picks for "large" on this screen.
		assertEquals(ImageUrlFactory.getImageUrl("large", image), "http://localhost/img/photo_l.png?" + requested("/img/photo_l.png"));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.image_caption_wrapper).getVisibility());
		assertEquals("Photo of the day", ((TextView) viewer.findViewById(R.id.image_headline)).getText().toString());
		// a double tap zooms in twice
		float fitted = scale(scale);
		long t = SystemClock.uptimeMillis();
		// Two down-up pairs 60 ms apart at (100, 100) make a double tap, which should double the
		// scale within 0.01.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			t += 60;
			scale.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, 100, 0));
		}
		assertEquals(2 * fitted, scale(scale), 0.01f);
		TestApp.screenshot(viewer, "image-viewer");
	}

	/**
	 * getValues fills the nine matrix entries in row-major order; MSCALE_X holds the horizontal
	 * scale.
	 */
	private static float scale(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * The query string of the first logged request for this path, or null if it was never
	 * requested.
	 */
	private String requested(String path) {
		for (StubServer.Request r : TestApp.server().requests()) {
			if (r.path.equals(path)) {
				return r.query;
			}
		}
		return null;
	}

	@Test
	public void animationPlaysInTheWebView() throws Exception {
		// With is_animation set and only animation urls given, the viewer must use the WebView and
		// hide the image view.
		ImageAsset animation = new ImageAsset(new JSONObject("{type:'animation',id:'a',title:'Loop',is_animation:true,"
				+ "animation_size_urls:{'230x195':'http://localhost/a.gif','320x240':'http://localhost/a.gif','480x320':'http://localhost/a.gif','640x480':'http://localhost/a.gif'}}"));
		Activity viewer = TestApp.launch(IntentFactory.getIntent(app, animation, 0, false, 0, null));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.web_viewer).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.image_viewer).getVisibility());
		String html = shadowOf((WebView) viewer.findViewById(R.id.mainWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("background:url(http://localhost/a.gif)"));
		assertEquals("Loop", ((TextView) viewer.findViewById(R.id.image_headline)).getText().toString());
	}

	@Test
	public void faceCroppedThumbnailWhoseBoxRunsPastTheImageLoads() throws Exception {
		// A plain activity is enough to give the NetworkImageView a context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final NetworkImageView view = new NetworkImageView(activity, null);
		// a 480x320 image into a square box: the crop would be 480 high
		view.loadImageDetectFace("http://localhost/img/s1_l.png", 300, 300);
		assertTrue(TestApp.idleUntil(() -> view.getDrawable() instanceof BitmapDrawable, 20000));
		// The bitmap is 320 high, the image's own height, instead of the 480 that a square crop of
		// the full width would need.
		assertEquals(320, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
	}
}
