/*
 * Samples the visible item range of a LinearLayoutManager every 300 ms. Each position that stays
 * in view is reported to the subclass through onNewAdapterItemIsVisible, once per position while
 * the list is kept. The viewed positions are saved to the activity's preferences when tracking
 * pauses and restored on restart if saved less than 300 seconds earlier, so a quick pause and
 * resume does not report the same items again. Kinesis auto submit is turned off while tracking,
 * and buffered events are submitted on each stop. Callers should forward onResume and onPause from
 * their lifecycle.
 */
package com.app.wallpaperpack.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.timmystudios.tmelib.internal.kinesis.KinesisFactory;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class LinearLayoutManagerTracker {

    public static final String _TAG = "GridLayoutFragment";
    private static final String ITEMSLIST = "viewedItem";
    private static final String ITEMSTIME = "viewedTime";
    /**
     * for the tracking of the visible elements
     */
    private Timer mTimer;
    /**
     * Bound to the looper of the thread that constructs the tracker. Timer ticks are posted
     * through it so layout manager queries run on that thread, normally the main thread.
     */
    private Handler mTimerHandler = new Handler();
    private TimerTask mTimerTask;
    /**
     * Visible range from the previous tick; it starts at 0..0.
     */
    private int firstVisibleItem = 0;
    private int lastVisibleItem = 0;
    /**
     * Positions are kept as strings, so the JSON stored in preferences is a list of strings.
     */
    private ArrayList<String> mViewedItems;
    protected LinearLayoutManager mLinearLayoutManager;
    private Activity mActivity;
    private SharedPreferences mSharedPref;

    public LinearLayoutManagerTracker (Activity activity, LinearLayoutManager layoutManager) {
        mActivity = activity;
        mLinearLayoutManager = layoutManager;
        startTimer();
    }

    public void onResume() {
        startTimer();
    }

    public void onPause() {
        stopTimer();
    }

    /**
     * reset the element list
     */
    public void clearCache() {
        mViewedItems.clear();
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;

            // Keys are suffixed with getUniqueHash so each subclass keeps its own list. The time
            // is stored in seconds to match the check in startTimer.
            if (mViewedItems.size() > 0) {
                SharedPreferences.Editor editor = mSharedPref.edit();
                Gson gson = new Gson();
                editor.putString(ITEMSLIST + getUniqueHash(), gson.toJson(mViewedItems));
                editor.putLong(ITEMSTIME + getUniqueHash(), System.currentTimeMillis() / 1000L);
                editor.commit();
                mViewedItems = new ArrayList<String>();
            }

            KinesisFactory.submitEvents();
        }
        Log.d(_TAG, "stop Timer " + getUniqueHash());
    }

    /**
     * Start a new runnable which is used to calculate the visible elements
     */
    private void startTimer() {
        // A running timer is kept as it is, so repeated resumes do not stack timers.
        if (mActivity == null || mTimer != null)
            return;

        mSharedPref = mActivity.getPreferences(Context.MODE_PRIVATE);

        try { //disable auto submit
            KinesisFactory.getInstance().disableAutoSubmit();
        } catch (Exception e) {
            Log.d(_TAG, e.getMessage());
            // If Kinesis cannot be reached, tracking does not start.
            return;
        }

        String elements = mSharedPref.getString(ITEMSLIST + getUniqueHash(), null);
        Long timeStamp = mSharedPref.getLong(ITEMSTIME + getUniqueHash(), 0L);
        Long currentTime = System.currentTimeMillis() / 1000L;

        if (elements != null && ((currentTime - timeStamp) < 300 /*in seconds*/)) {
            Gson gson = new Gson();
            mViewedItems = gson.fromJson(elements, new TypeToken<ArrayList<String>>() {
            }.getType());
        } else {
            // no previous elements seen
            Log.d(_TAG, "No stored elements for " + getUniqueHash());
            mViewedItems = new ArrayList<String>();
        }

        Log.d(_TAG, "started Timer " + getUniqueHash());
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            public void run() {
                mTimerHandler.post(new Runnable() {
                    public void run() {
                        if (mLinearLayoutManager != null) {
                            int firstV = mLinearLayoutManager.findFirstVisibleItemPosition();
                            int lastV = mLinearLayoutManager.findLastVisibleItemPosition();
                            int start = 0;
                            int end = 0;

                            // Only positions in both the previous and the current range are
                            // reported, so an item must stay visible across two ticks. Example:
                            // previous 0..5, now 2..7; firstV 2 lies in 0..5, so positions 2 to 5
                            // are reported. If neither end falls in the previous range, start and
                            // end stay 0 and nothing is reported.
                            if (firstV >= firstVisibleItem && firstV <= lastVisibleItem) {
                                start = firstV;
                                end = lastVisibleItem;
                            } else if (lastV >= firstVisibleItem && lastV <= lastVisibleItem) {
                                start = firstVisibleItem;
                                end = lastV;
                            }

                            // start >= 0 skips a -1 (no position) result. A range that ends at 0
                            // is also skipped.
                            if (start >= 0 && end > 0) {
                                for (int i = start; i <= end; i++) {
                                    if (!mViewedItems.contains("" + i)) {
                                        mViewedItems.add("" + i);
                                        onNewAdapterItemIsVisible(i);
                                    }
                                }
                            }
                            firstVisibleItem = firstV;
                            lastVisibleItem = lastV;
                        }
                    }
                });
            }
        };
        // The first sample runs after 50 ms, then every 300 ms.
        mTimer.schedule(mTimerTask, 50, 300);
    }

    protected abstract String getUniqueHash();

    protected abstract void onNewAdapterItemIsVisible(int i);
}
