/*
 * Drives the weather screens end to end under Robolectric. Each test builds a forecast, radar or
 * futurecast activity from the matching entry of stubs/content/boot.json, then checks the views
 * and the requests logged by TestApp.server(). The helpers follow a user's path: open launches an
 * asset's intent, listAndSearch and search follow the add menu items from the forecast screen to
 * the location list and the search screen, type enters text and waits for the lookup, and giveBack
 * hands the search result to the list. The current-tab field in ForecastSwiperUtilities and the
 * server's request log outlive a single test, so freshStart resets both. Stored cities are read
 * back in stored order through Cities.
 */
package com.valreren.android.modules.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.valreren.android.TestApp;
import com.valreren.android.library.uberfeed.assets.Asset;
import com.valreren.android.library.uberfeed.assets.AssetFactory;
import com.valreren.android.modules.weather.model.Cities;
import com.valreren.android.modules.weather.model.City;
import com.valreren.android.modules.weather.ui.ForecastSwiperFragmentActivity;
import com.valreren.android.modules.weather.ui.ForecastSwiperUtilities;
import com.valreren.android.ui.IntentFactory;
import com.valreren.android.ui.fragments.ForecastFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.StubServer;

/** Forecast pages, city search and list, radar and futurecast maps, from the sample station's navigation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PlainTabHost.class, PlainTabHost.PlainTabSpec.class })
public class WeatherJobsTest {

	@Before
	public void freshStart() {
		// a new app process starts on the current-conditions tab
		ForecastSwiperUtilities.sCurrentForecastTab = 0;
		// requests() counts every call logged since the last clear, so clearing here means each
		// test counts only its own calls.
		TestApp.server().clearRequests();
	}

	/** The navigation entry of that type in the sample station's boot.json. */
	static JSONObject navJson(String type) throws Exception {
		// Rereads the file from the working directory on every call, so callers may change the
		// returned object freely.
		JSONArray nav = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/content/boot.json")), StandardCharsets.UTF_8)).getJSONArray("navigation");
		for (int i = 0; i < nav.length(); i++) {
			if (nav.getJSONObject(i).getString("type").equals(type)) {
				return nav.getJSONObject(i);
			}
		}
		// Null when no navigation entry has that type.
		return null;
	}

	static FragmentActivity open(JSONObject assetJson) throws Exception {
		// The return value is dropped; the call is made for what TestApp.server() sets up before
		// the asset's intent is built and launched.
		TestApp.server();
		Asset asset = AssetFactory.getAsset(assetJson);
		Intent intent = IntentFactory.getIntent(RuntimeEnvironment.getApplication(), asset, 0, true, 0, null);
		// Robolectric only records the intent, so TestApp.launch creates the activity from it.
		return (FragmentActivity) TestApp.launch(intent);
	}

	static int requests(String pathAndQueryPart) {
		int n = 0;
		for (StubServer.Request r : TestApp.server().requests()) {
			// Matches against path plus "?" plus query, so a pattern can span the boundary, as in
			// "/wx/current.xml?k=1&".
			if ((r.path + "?" + r.query).contains(pathAndQueryPart)) {
				n++;
			}
		}
		return n;
	}

	static ForecastFragment page(FragmentActivity a, String cityState) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// Pages are found by fragmentLabel, the city-state text; null if no forecast page for
			// that city is attached.
			if (f instanceof ForecastFragment && cityState.equals(((ForecastFragment) f).fragmentLabel)) {
				return (ForecastFragment) f;
			}
		}
		return null;
	}

	static TabHost tabs(Fragment page) {
		// Each forecast page has its own TabHost; tests compare two pages' hosts to see that their
		// tabs move together.
		return (TabHost) page.getView().findViewById(R.id.weather_tab_host);
	}

	static String text(Fragment page, int id) {
		// Looks only inside the tab content now shown, so the id must belong to that tab.
		return ((TextView) tabs(page).getCurrentView().findViewById(id)).getText().toString();
	}

	@Test
	public void forecastPagesFillTheirTabsFromTheFeeds_tabsInStep_refreshReloads() throws Exception {
		City fortWorth = new City();
		fortWorth.cityState = "Fort Worth, TX";
		fortWorth.zip = "76102";
		fortWorth.latitude = "32.7555";
		fortWorth.longitude = "-97.3308";
		fortWorth.position = 1;
		// Stored before the screen opens so a second page exists from the start; position 1 puts
		// it after the default city.
		Cities.addCity(RuntimeEnvironment.getApplication(), fortWorth);
		FragmentActivity a = open(navJson("wxc_forecast"));

		// the default city of the resources comes first, with its current conditions and daily feeds
		final ForecastFragment dallas = page(a, "Dallas, TX");
		final ForecastFragment fw = page(a, "Fort Worth, TX");
		// assertTrue fails the test if idleUntil returns false, that is, if the temperature never
		// starts with 72 within 20 seconds.
		assertTrue(TestApp.idleUntil(() -> text(dallas, R.id.currentTempTextView).startsWith("72"), 20000));
		assertEquals("Partly Cloudy", text(dallas, R.id.conditionTextView));
		assertTrue(text(dallas, R.id.text_hi_low).contains("78"));
		// Each part is counted on its own, so the key and the two coordinates must each appear in
		// some request, not necessarily the same one.
		assertTrue(requests("/wx/current.xml?k=1&") > 0 && requests("lat=32.78") > 0 && requests("lon=-97.3308") > 0);

		// hourly on one page turns the other page to hourly too
		tabs(dallas).setCurrentTab(1);
		assertEquals(1, tabs(fw).getCurrentTab());
		// The hourly list must fill with at least 24 rows from the hourly feed.
		assertTrue(TestApp.idleUntil(() -> ((ListView) tabs(dallas).getCurrentView().findViewById(R.id.weather_hourly_list)).getCount() >= 24, 20000));
		assertTrue(requests("/wx/hourly.xml?k=1&offset=") > 0);

		// daily: one column per day, each with its temperature graph
		tabs(dallas).setCurrentTab(2);
		assertEquals(2, tabs(fw).getCurrentTab());
		final LinearLayout days = (LinearLayout) tabs(dallas).getCurrentView().findViewById(R.id.items);
		// Exactly 13 columns must appear, one per day the sample daily feed gives.
		assertTrue(TestApp.idleUntil(() -> days.getChildCount() == 13, 20000));
		View graph = days.getChildAt(0).findViewById(R.id.image_graph);
		// A bitmap with a positive height shows the graph was drawn, not only laid out.
		assertTrue(((BitmapDrawable) ((android.widget.ImageView) graph).getDrawable()).getBitmap().getHeight() > 0);

		// Counted before the refresh; the wait below needs a strictly higher count, so only a new
		// load passes.
		int dailyLoads = requests("/wx/daily.xml");
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		assertTrue(TestApp.idleUntil(() -> requests("/wx/daily.xml") > dailyLoads, 20000));
	}

	/** The forecast screen's add action, then the location list's add action: the list and the search screen. */
	static Activity[] listAndSearch(FragmentActivity forecast) throws Exception {
		shadowOf(forecast).clickMenuItem(R.id.menu_weather_add);
		// The click only records the intent; nextStartedActivity waits up to 5 seconds for it, and
		// launch opens the location list from it.
		Activity list = TestApp.launch(TestApp.nextStartedActivity(5000));
		// Index 0 is the location list and index 1 the search screen; the list stays open beneath
		// the search.
		return new Activity[] { list, search(list) };
	}

	static Activity search(Activity list) throws Exception {
		shadowOf(list).clickMenuItem(R.id.menu_weather_add);
		return TestApp.launch(TestApp.nextStartedActivity(5000));
	}

	/** Types into the search field and waits for that search's answer to be shown. */
	static ListView type(Activity search, final String text) {
		((EditText) search.findViewById(R.id.search_edittext)).setText(text);
		// The lookup request shows the text change reached the search; the extra half second lets
		// the answer fill the list.
		assertTrue(TestApp.idleUntil(() -> requests("/lookup?entry=" + text) > 0, 10000));
		TestApp.idle(500);
		return (ListView) search.findViewById(R.id.citylist);
	}

	/** What the search screen handed back, given to the location list as the phone would. */
	static void giveBack(Activity search, Activity list) {
		// Robolectric does not pass results between activities on its own, so the search screen's
		// result code and intent are delivered to the list by hand.
		shadowOf(list).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
	}

	static List<String> zips() {
		List<String> zips = new ArrayList<String>();
		// The order is the order getCities returns, which the tests compare against the expected
		// list order.
		for (City city : Cities.getCities(RuntimeEnvironment.getApplication().getContentResolver())) {
			zips.add(city.zip);
		}
		return zips;
	}

	@Test
	public void citySearchListsMatches_pickAddsTheCityWithItsForecastPage_backAddsNothing() throws Exception {
		// Built with setup() instead of open() so the controller can pause and resume the screen
		// later.
		ActivityController<?> forecastScreen = Robolectric.buildActivity(ForecastSwiperFragmentActivity.class,
				IntentFactory.getIntent(RuntimeEnvironment.getApplication(), AssetFactory.getAsset(navJson("wxc_forecast")), 0, true, 0, null)).setup();
		TestApp.server();
		Activity[] screens = listAndSearch((FragmentActivity) forecastScreen.get());
		// "Arli" matches two cities in the sample lookup answer.
		ListView matches = type(screens[1], "Arli");
		assertEquals(2, matches.getCount());
		assertEquals(View.VISIBLE, matches.getVisibility());

		// Picking the second match must finish the search screen, with that city as its result.
		shadowOf(matches).performItemClick(1);
		assertTrue(screens[1].isFinishing());
		giveBack(screens[1], screens[0]);
		final ListView cities = (ListView) screens[0].findViewById(R.id.InfoListViewMenu);
		// Two rows: Dallas, the default city, and the city just added.
		assertTrue(TestApp.idleUntil(() -> cities.getCount() == 2, 10000));
		City added = Cities.getCities(RuntimeEnvironment.getApplication().getContentResolver()).get(1);
		// Joined into one string so that a mismatch shows all four fields at once.
		assertEquals("Arlington, VA 22201 38.8816 -77.0910", added.cityState + " " + added.zip + " " + added.latitude + " " + added.longitude);

		// back from a search without a pick
		Activity search = search(screens[0]);
		// The home item leaves the search without a pick; the result handed back then must add
		// nothing.
		shadowOf(search).clickMenuItem(android.R.id.home);
		giveBack(search, screens[0]);
		TestApp.idle(500);
		assertEquals(Arrays.asList("75201", "22201"), zips());

		// back on the forecast screen the new city has its page
		screens[0].finish();
		// Pausing and resuming brings the forecast screen back to the front, and the new city's
		// page must appear without reopening it.
		forecastScreen.pause().resume();
		TestApp.idle(500);
		assertNotNull(page((FragmentActivity) forecastScreen.get(), "Arlington, VA"));
	}

	@Test
	public void citiesReorderByDrag_deleteAllButTheLast() throws Exception {
		City city = new City();
		city.cityState = "Plano, TX";
		city.zip = "75024";
		city.latitude = "33.0198";
		city.longitude = "-96.6989";
		city.position = 1;
		Cities.addCity(RuntimeEnvironment.getApplication(), city);
		Activity list = listAndSearch(open(navJson("wxc_forecast")))[0];
		final ListView cities = (ListView) list.findViewById(R.id.InfoListViewMenu);
		// Waits for both rows to be laid out, because the drag reads their on-screen positions.
		TestApp.idleUntil(() -> cities.getChildCount() == 2, 5000);

		// drag Dallas by its handle down onto Plano's row
		View handle = cities.getChildAt(0).findViewById(R.id.move);
		Rect at = new Rect();
		handle.getDrawingRect(at);
		// getDrawingRect gives the handle's rectangle in its own coordinates; offsetting it into
		// the list's coordinates makes the touch land on the handle.
		cities.offsetDescendantRectToMyCoords(handle, at);
		View target = cities.getChildAt(1);
		// The drop point is the vertical middle of the second row.
		int y = target.getTop() + target.getHeight() / 2;
		// DOWN, MOVE and UP at 0, 10 and 20 ms form one gesture, with x kept on the handle's
		// column.
		cities.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
		cities.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, at.centerX(), y, 0));
		cities.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, at.centerX(), y, 0));
		// the stored order can change before the list has been laid out again
		assertTrue(TestApp.idleUntil(() -> zips().equals(Arrays.asList("75024", "75201"))
				&& "Plano, TX".equals(((TextView) cities.getChildAt(0).findViewById(R.id.infoListItemCity)).getText().toString()), 10000));

		// delete the first city, then try the last one
		for (int i = 0; i < 2; i++) {
			// Lets the list settle after the previous round, so child 0 is the current first row.
			TestApp.idle(300);
			cities.getChildAt(0).findViewById(R.id.delete).performClick();
			// Confirms the delete; the first round removes Plano, now first, and the second tries
			// Dallas, the last city left.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestApp.idle(500);
		}
		assertEquals(Arrays.asList("75201"), zips());
		// Refusing to delete the last city shows this toast, and the list keeps its one row.
		assertEquals(list.getString(R.string.need_one_city), ShadowToast.getTextOfLatestToast());
		assertEquals(1, cities.getCount());
	}

	@Test
	public void aListedCityIsRefused_aSearchWithoutMatchListsNothing() throws Exception {
		Activity[] screens = listAndSearch(open(navJson("wxc_forecast")));
		// "Dall" matches two cities, one of them Dallas, which is already stored.
		ListView matches = type(screens[1], "Dall");
		assertEquals(2, matches.getCount());
		shadowOf(matches).performItemClick(0);
		giveBack(screens[1], screens[0]);
		TestApp.idle(1000);
		// With no /ziplatlon request and an unchanged list, the duplicate pick was refused without
		// any further loading.
		assertEquals(0, requests("/ziplatlon"));
		assertEquals(Arrays.asList("75201"), zips());

		Activity search = search(screens[0]);
		// A search with no match leaves the result list empty.
		ListView none = type(search, "Zzzz");
		assertEquals(0, none.getCount());
	}

	@Test
	public void aForecastFeedThatFailsLeavesItsTabBlank() throws Exception {
		// The put changes only this copy of the entry, since navJson rereads the file, and points
		// the conditions feed at a path that fails.
		JSONObject json = navJson("wxc_forecast").put("conditions_url", "http://localhost/wx/none.xml?k=1");
		FragmentActivity a = open(json);
		final ForecastFragment dallas = page(a, "Dallas, TX");
		assertTrue(TestApp.idleUntil(() -> requests("/wx/none.xml") > 0, 10000));
		// An extra second lets any late answer reach the field before it is checked.
		TestApp.idle(1000);
		assertEquals("", text(dallas, R.id.currentTempTextView));
		// The page's city line is still filled, so only the feed's tab stays blank.
		assertEquals("Dallas, TX 75201", ((TextView) dallas.getView().findViewById(R.id.text_city)).getText().toString());
	}

	@Test
	public void radarShowsTheLatestFrameAndTime_playsFrames_switchesToSatellite_followsTheCamera() throws Exception {
		FragmentActivity a = open(navJson("wxc_radar"));
		final TextView time = (TextView) a.findViewById(R.id.radartime);
		final ImageView frame = (ImageView) a.findViewById(R.id.radarImageView);
		// latestTime gives the expected label of the newest ten-minute frame.
		assertTrue(TestApp.idleUntil(() -> time.getText().toString().equals(latestTime()), 20000));
		assertTrue(TestApp.idleUntil(() -> frame.getDrawable() != null && frame.getVisibility() == View.VISIBLE, 20000));
		// Both the radar legend and a tile for the current time must be requested.
		assertTrue(requests("/maps/legend?layer=radar&fontsize=8&height=20&width=220") > 0);
		assertTrue(requests("layer=radar&type=tile&time=now&latupper=") > 0);

		// play: ten past frames, each with its own time
		a.findViewById(R.id.radarplay).performClick();
		// Playing requests a tile for each past step; both the first step (now,-1) and the tenth
		// (now,-10) must appear.
		assertTrue(TestApp.idleUntil(() -> requests("layer=radar&type=tile&timesteps=now,-1&") > 0, 20000));
		assertTrue(requests("timesteps=now,-10&") > 0);
		// Captured after playback has started; the text must then change as the frames advance.
		final String latest = time.getText().toString();
		assertTrue(TestApp.idleUntil(() -> !time.getText().toString().equals(latest), 10000));

		// satellite
		a.findViewById(R.id.radarinfo).performClick();
		// The info button opens a dialog, and its satellite button switches the layer.
		ShadowDialog.getLatestDialog().findViewById(R.id.satellite_button).performClick();
		assertTrue(TestApp.idleUntil(() -> requests("/maps/legend?layer=satellite") > 0 && requests("layer=satellite&type=tile&time=now") > 0, 20000));

		// the camera moves: a new frame of the new view
		((MapView) a.findViewById(R.id.radar_map_view)).getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.5, -97.25), 8));
		assertTrue(TestApp.idleUntil(() -> requests("layer=satellite&type=tile&time=now") > 0 && requests("loncenter=-97.25") > 0, 20000));
	}

	/** The local time of the last entry of the stand-in server's time list (ten-minute steps up to now), shown without leading zeros. */
	static String latestTime() {
		// Integer division rounds down to the last 600000 ms step, so 10:47:12 gives 10:40:00.
		long now = System.currentTimeMillis() / 600000L * 600000L;
		// hh is the 12-hour clock with an AM/PM marker, and z the zone's short name.
		SimpleDateFormat local = new SimpleDateFormat("MM/dd/yyyy hh:mm a z", Locale.US);
		// Removes leading zeros after a space or a slash: "05/06/2024 09:40 AM UTC" becomes
		// "05/6/2024 9:40 AM UTC", and the month's zero is dropped next.
		String text = local.format(new Date(now)).replace(" 0", " ").replace("/0", "/");
		return text.startsWith("0") ? text.substring(1) : text;
	}

	// TemporaryFolder gives each test a fresh directory and deletes it afterwards; the futurecast
	// test serves its time list from there.
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void futurecastLayersEachGetTheirOwnLegend_noonFramesReadAs24Hour() throws Exception {
		// a time list of the noon hour (GMT) from a second stand-in server
		Files.write(new File(folder.getRoot(), "noon.xml").toPath(), "<Times><time>2024-05-06T12:00:00</time><time>2024-05-06T12:10:00</time></Times>".getBytes(StandardCharsets.UTF_8));
		// Started on port 18081 with the folder as its root, the port the rewritten URL below
		// names.
		StubServer times = StubServer.start(18081, folder.getRoot());
		TimeZone zone = TimeZone.getDefault();
		// The zone is UTC for the whole test so the 12:00 entry shows as 12:00 PM UTC; the finally
		// block restores the old zone for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			// org.json writes each slash as \/ in the text, so the search string carries those
			// escapes, while the replacement can use plain slashes because it is parsed back.
			JSONObject json = new JSONObject(navJson("wxc_futurecast").toString().replace("http:\\/\\/localhost\\/maps\\/tiles?", "http://127.0.0.1:18081/noon.xml?"));
			FragmentActivity a = open(json);
			final TextView time = (TextView) a.findViewById(R.id.radartime);
			// The 12:00 entry must come out as noon, 12:00 PM, not as midnight.
			assertTrue(TestApp.idleUntil(() -> time.getText().toString().equals("5/6/2024 12:00 PM UTC"), 20000));
			assertTrue(requests("/maps/legend?layer=clouds&fontsize=8") > 0);

			// Each row pairs a layer with a query part only its legend carries, in the order the
			// buttons below are pressed.
			String[][] layers = { { "feels", "&range=-20,115&" }, { "rain", "&range=0.1,10.0&" }, { "feels", "&range=-20,115&" }, { "snow", "&values=5,10," } };
			int[] buttons = { R.id.feels_like_button, R.id.rain_button, R.id.feels_like_button, R.id.snow_button };
			for (int i = 0; i < buttons.length; i++) {
				// Each switch goes through the info dialog, as a user would, before its layer
				// button is pressed.
				a.findViewById(R.id.radarinfo).performClick();
				ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
				final String legend = "/maps/legend?layer=" + layers[i][0] + layers[i][1];
				assertTrue(TestApp.idleUntil(() -> requests(legend) > 0, 10000));
			}
			for (StubServer.Request r : TestApp.server().requests()) {
				// split with limit -1 keeps trailing empty parts, so the length is one more than
				// the number of matches: "a&fontsize=8" splits into 2, meaning at most one
				// &format= and exactly one &fontsize= per legend request.
				if (r.path.equals("/maps/legend")) {
					// one layer's range and labels, once
					assertTrue(r.query.split("&format=", -1).length <= 2 && r.query.split("&fontsize=", -1).length == 2);
				}
			}
		} finally {
			// Restored even when an assert fails, and the second server is stopped so its port is
			// free for later runs.
			TimeZone.setDefault(zone);
			times.stop();
		}
	}
}
