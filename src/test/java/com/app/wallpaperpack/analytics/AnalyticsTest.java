/*
 * Covers UberAnalytics sending through its library selectors (ALL, FACEBOOK, KINESIS), Paranoic's
 * text conversions and LinearLayoutManagerTracker. sent() parses each line that events() returns
 * as a JSON object, and last() takes the newest one, so every check reads the most recent Kinesis
 * event. The tracker tests replace the layout manager with Visible, whose range the test sets, and
 * stop the tracker's Timer so that each tick runs on demand. A tracker reports only after two
 * ticks, and it keeps what it has seen across a pause.
 */
package com.app.wallpaperpack.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;

import com.app.wallpaperpack.AppRunner;
import com.timmystudios.tmelib.internal.kinesis.KinesisFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/** Analytics: UberAnalytics' routing, Paranoic's values and the seen-item tracker. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends AppRunner {

    /**
     * UberAnalytics is a singleton shared by every test, so each field changed here by reflection
     * is put back before the test ends.
     */
    private final UberAnalytics analytics = UberAnalytics.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    private List<JSONObject> sent() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String line : events()) {
            events.add(new JSONObject(line));
        }
        return events;
    }

    private JSONObject last() throws Exception {
        List<JSONObject> events = sent();
        // Throws IndexOutOfBoundsException if nothing has been sent yet.
        return events.get(events.size() - 1);
    }

    @Test
    public void eventsReachTheLibrariesThatAreBothAskedForAndSetUp() throws Exception {
        Bundle parameters = new Bundle();
        // A null string value arrives in the event as the text "null".
        parameters.putString("key", null);
        analytics.send(UberAnalytics.ALL, "Both", parameters, 2.0);
        assertEquals("Both", last().getString("name"));
        assertEquals("null", last().getJSONObject("attributes").getString("key"));

        // Facebook is asked first: with its logger gone, an event for both never reaches Kinesis.
        Object logger = ReflectionHelpers.getField(analytics, "mFacebookAnalytics");
        ReflectionHelpers.setField(analytics, "mFacebookAnalytics", null);
        analytics.send(UberAnalytics.ALL, "Lost", null, null);
        analytics.send(UberAnalytics.KINESIS, "KinesisOnly", null, null);
        ReflectionHelpers.setField(analytics, "mFacebookAnalytics", logger);
        assertEquals("KinesisOnly", last().getString("name"));
        // The whole event log is searched, so "Lost" reached Kinesis at no point, not merely
        // before "KinesisOnly".
        assertFalse(events().toString().contains("Lost"));

        // Not set up, Kinesis gets nothing; init sets up only what is missing.
        ReflectionHelpers.setField(analytics, "initLibs", UberAnalytics.FACEBOOK);
        analytics.send(UberAnalytics.ALL, "NotSetUp", null, null);
        assertFalse(events().toString().contains("NotSetUp"));
        analytics.init(app, UberAnalytics.ALL);
        // After init, initLibs is ALL again, which also restores the singleton for later tests.
        assertEquals(UberAnalytics.ALL, (int) ReflectionHelpers.getField(analytics, "initLibs"));
        analytics.send(UberAnalytics.ALL, "SetUp", null, null);
        assertEquals("SetUp", last().getString("name"));
    }

    @Test
    public void storeScreenAndOtherEventsCarryTheirParameters() throws Exception {
        // A selector of 0 chooses no library, so neither store call may add an event.
        int before = sent().size();
        analytics.sendStoreEvent(0, "Nothing", "Source", 1, "p", 0);
        analytics.sendStoreEventWallpaper(0, "Nothing", "Source", 1, "p", 0);
        assertEquals(before, sent().size());

        // Numeric parameters arrive as strings: themeId 7 becomes "7" and position 3 becomes "3",
        // next to the Source and Preview keys.
        analytics.sendStoreEvent(UberAnalytics.FACEBOOK, "ClickStoreItem", "Promote", 7, "preview", 3);
        JSONObject store = last().getJSONObject("attributes");
        assertEquals("7", store.getString("themeId"));
        assertEquals("3", store.getString("position"));
        assertEquals("Promote", store.getString("Source"));
        assertEquals("preview", store.getString("Preview"));

        // The wallpaper variant puts its id under wallpaperId instead of themeId.
        analytics.sendStoreEventWallpaper(UberAnalytics.ALL, "WallpaperChoose", "ScreenWallpapers", 9, null, 1);
        assertEquals("9", last().getJSONObject("attributes").getString("wallpaperId"));

        analytics.sendScreen(UberAnalytics.KINESIS, "ScreenCrop");
        assertEquals("ScreenCrop", last().getString("name"));

        // The second argument becomes Action and the third becomes Label; the first argument,
        // "Label", does not appear in either attribute.
        analytics.sendGoogleAnalyticsEvent("Label", "act", "val");
        assertEquals("act", last().getJSONObject("attributes").getString("Action"));
        assertEquals("val", last().getJSONObject("attributes").getString("Label"));

        JSONObject advertising = new JSONObject("{\"name\": \"AdShown\", \"attributes\": {\"provider\": \"x\"}}");
        // The advertising JSON reaches Kinesis unchanged.
        analytics.sendTmeLibAdvertisingEvent(UberAnalytics.ALL, advertising);
        assertEquals(advertising.toString(), last().toString());
        // This call is only checked not to throw.
        analytics.updateFacebookUserProperties(new Bundle());
    }

    @Test
    public void theUserIdIsMadeOnceAndKept() {
        String uuid = UberAnalytics.getUuid(app);
        // 36 is the length of a UUID's usual text form: 32 hex digits and 4 hyphens. It is made
        // once and stored in the "uberAnalytics" preferences under "uuid".
        assertEquals(36, uuid.length());
        assertEquals(uuid, UberAnalytics.getUuid(app));
        assertEquals(uuid, app.getSharedPreferences("uberAnalytics", 0).getString("uuid", null));
    }

    @Test
    public void paranoicNamesTheCornerCases() {
        // null and "" become "null" and "empty", and isValid rejects these two and "notSet" yet
        // accepts a real null; isTrue matches only the lowercase "true".
        assertEquals("null", Paranoic.getString(null));
        assertEquals("empty", Paranoic.getString(""));
        assertEquals("a", Paranoic.getString("a"));
        assertFalse(Paranoic.isValid("notSet"));
        assertFalse(Paranoic.isValid(Paranoic.getString(null)));
        assertFalse(Paranoic.isValid(Paranoic.getString("")));
        assertTrue(Paranoic.isValid("a"));
        assertTrue(Paranoic.isValid(null));
        assertEquals("true", Paranoic.getBool(true));
        assertEquals("false", Paranoic.getBool(false));
        assertTrue(Paranoic.isTrue("true"));
        assertFalse(Paranoic.isTrue("TRUE"));
        assertFalse(Paranoic.isSet("notSet"));
        assertTrue(Paranoic.isSet(null));
        assertEquals("-5", Paranoic.getInt(-5));
        assertEquals("12", Paranoic.getLong(12L));
    }

    /** A layout manager whose visible range the test sets. */
    static class Visible extends LinearLayoutManager {
        /**
         * Both positions are −1 until a tick sets them.
         */
        int first = -1, last = -1;

        Visible(Activity activity) {
            super(activity);
        }

        @Override
        public int findFirstVisibleItemPosition() {
            return first;
        }

        @Override
        public int findLastVisibleItemPosition() {
            return last;
        }
    }

    /**
     * Records each reported position. The fixed hash "Test" is what makes the preferences key
     * "viewedTimeTest" that the pause test reads.
     */
    static class Tracker extends LinearLayoutManagerTracker {
        final List<Integer> reported = new ArrayList<>();

        Tracker(Activity activity, LinearLayoutManager layoutManager) {
            super(activity, layoutManager);
        }

        @Override
        protected String getUniqueHash() {
            return "Test";
        }

        @Override
        protected void onNewAdapterItemIsVisible(int position) {
            reported.add(position);
        }
    }

    /** The timer's own thread is stopped: each tick is run by the test. */
    private static void holdTimer(Tracker tracker) {
        ((Timer) ReflectionHelpers.getField(tracker, "mTimer")).cancel();
        // Runs any work already posted to the main looper, so no tick is left pending from before.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tick(Tracker tracker, int first, int last) {
        // The tracker holds the Visible passed to its constructor, so setting its range decides
        // what the next tick sees.
        Visible visible = (Visible) tracker.mLinearLayoutManager;
        visible.first = first;
        visible.last = last;
        ((Runnable) ReflectionHelpers.getField(tracker, "mTimerTask")).run();
        // Runs the work the tick posted to the main looper before the test checks what was
        // reported.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTrackerReportsEachPositionSeenOnTwoTicksOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Tracker tracker = new Tracker(activity, new Visible(activity));
        holdTimer(tracker);
        // The first tick over positions 0–5 reports nothing, and the second tick over the same
        // range reports all six.
        tick(tracker, 0, 5);
        assertTrue(tracker.reported.isEmpty());
        tick(tracker, 0, 5);
        assertEquals(List.of(0, 1, 2, 3, 4, 5), tracker.reported);
        // 2–5 are already reported, so the repeated 2–7 range adds only 6 and 7.
        tick(tracker, 2, 7);
        assertEquals(6, tracker.reported.size());
        tick(tracker, 2, 7);
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7), tracker.reported);
        // 20–25 are visible on both of these ticks yet nothing is reported, so the range itself
        // must repeat; the second 18–30 tick then reports all 13 positions from 18 to 30.
        tick(tracker, 20, 25);
        tick(tracker, 18, 30);
        assertEquals(8, tracker.reported.size());
        tick(tracker, 18, 30);
        assertEquals(8 + 13, tracker.reported.size());
    }

    @Test
    public void theTrackerKeepsSeenPositionsAcrossAPauseFor300Seconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Tracker tracker = new Tracker(activity, new Visible(activity));
        // Each onResume starts a new Timer, which is why holdTimer follows every resume.
        holdTimer(tracker);
        tick(tracker, 0, 3);
        tick(tracker, 0, 3);
        tracker.onPause();
        tracker.onResume();
        holdTimer(tracker);
        tick(tracker, 0, 3);
        tick(tracker, 0, 3);
        // Still four after the pause: positions 0–3 from before the pause are not reported again.
        assertEquals(4, tracker.reported.size());

        tracker.onPause();
        // onPause stores a time under "viewedTime" plus the hash. Moving it back by 300 (seconds,
        // going by the test's name) makes the saved positions expire, so 0–3 are reported again
        // and the total reaches 8.
        long saved = activity.getPreferences(0).getLong("viewedTimeTest", 0);
        activity.getPreferences(0).edit().putLong("viewedTimeTest", saved - 300).commit();
        tracker.onResume();
        holdTimer(tracker);
        tick(tracker, 0, 3);
        tick(tracker, 0, 3);
        assertEquals(8, tracker.reported.size());
    }

    @Test
    public void theTrackerDoesNotStartBeforeKinesisIsSetUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object kinesis = ReflectionHelpers.getStaticField(KinesisFactory.class, "instance");
        // With no Kinesis instance the tracker never creates its Timer; the instance is put back
        // at once so that later tests are not affected.
        ReflectionHelpers.setStaticField(KinesisFactory.class, "instance", null);
        Tracker tracker = new Tracker(activity, new Visible(activity));
        ReflectionHelpers.setStaticField(KinesisFactory.class, "instance", kinesis);
        assertNull(ReflectionHelpers.getField(tracker, "mTimer"));
    }
}
