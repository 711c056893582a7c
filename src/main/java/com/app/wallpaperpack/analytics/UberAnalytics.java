package com.app.wallpaperpack.analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.regions.Regions;
import com.app.wallpaperpack.R;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.timmystudios.tmelib.internal.kinesis.KinesisFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * One shared instance routes events to Kinesis and Facebook. Most methods take a bit mask of
 * KINESIS and FACEBOOK naming the libraries to target.
 */
@SuppressWarnings("unused")
public class UberAnalytics {

    protected static final transient String TAG = "UberAnalytics";
    private static final UberAnalytics instance = new UberAnalytics();

    private UberAnalytics() {
        initLibs = 0;
    }

    public static UberAnalytics getInstance() {
        return instance;
    }
    protected static final transient String PARAM_ACTION = "Action";
    protected static final transient String PARAM_LABEL = "Label";
    /**
     * The library ids are distinct bits so they can be combined with |. ALL is 3.
     */
    public static final transient int KINESIS = 1;
    public static final transient int FACEBOOK = 2;
    public static final transient int ALL = KINESIS | FACEBOOK;
    protected static final transient String KEY_UUID = "uuid";
    protected static final transient String PREF_FILE = "uberAnalytics";
    protected AppEventsLogger mFacebookAnalytics;
    /**
     * Mask of the libraries already set up. Sends reach a library only if its bit is set here.
     */
    protected int initLibs;

    /**
     * Initialize the desired Library
     *
     * @param application application instance
     * @param library library to initialize
     */
    public void init(Application application, int library) {
        // Returns early only when every requested bit is already set. For example, with initLibs =
        // KINESIS, init(ALL) gives 1 & 3 = 1, not 3, so it goes on and sets up only Facebook.
        if ((initLibs & library) == library) {
            return;
        }
        String initLog = "Init";
        boolean kinesis = (library & KINESIS) != 0;
        if (kinesis && ((initLibs & KINESIS) == 0)) {
            KinesisFactory.setup(application, application.getString(R.string.aws_cognito_id), Regions.US_EAST_1);
        }

        boolean facebook = (library & FACEBOOK) != 0;
        if (facebook && ((initLibs & FACEBOOK) == 0)) {
            // The application id is set before sdkInitialize so initialization uses it.
            FacebookSdk.setApplicationId(application.getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(application);
            mFacebookAnalytics = AppEventsLogger.newLogger(application);
            // getUuid returns null if reading or writing preferences fails.
            AppEventsLogger.setUserID(getUuid(application));
        }

        // the log names every requested library, also those already initialized
        if (kinesis) {
            initLog += " KINESIS";
        }
        if (facebook) {
            initLog += " FACEBOOK";
        }

        Log.v(TAG, "Init" + initLog);
        // Bits are only ever added. A library is never torn down.
        initLibs |= library;
    }

    /**
     * Update facebook's user properties
     *
     * @param userProperties properties to update
     */
    public void updateFacebookUserProperties(Bundle userProperties) {
        AppEventsLogger.updateUserProperties(userProperties, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.d("FacebookUserProperties", response.toString());
            }
        });
    }

    /**
     * Send Static Event to active Libraries
     *
     * @param library    active libraries mask
     * @param label      label of the event
     * @param parameters parameter list
     * @param value      value associated with the event (only for faceboks)
     */
    public void send(int library, String label, Bundle parameters, Double value) {
        try {
            // Both the Facebook call and bundleToMap are given a bundle even when the caller
            // passes none.
            if (parameters == null) {
                parameters = new Bundle();
            }

            // An event reaches a library only if it was both requested and initialized. send(ALL,
            // ...) after init(KINESIS) reaches Kinesis alone.
            if (((initLibs & library) & FACEBOOK) != 0) {
                // A null value selects the logEvent overload that carries no value.
                if (value != null) {
                    mFacebookAnalytics.logEvent(label, value, parameters);
                } else {
                    mFacebookAnalytics.logEvent(label, parameters);
                }
            }

            // Facebook is logged first, so anything it throws skips the Kinesis send.
            if (((library & initLibs) & KINESIS) != 0) {
                KinesisFactory.tagEvent(KinesisStreams.UserEvents, label, bundleToMap(parameters));
            }
        } catch (Throwable tw) {
            Log.e(TAG, tw.toString() + "\n" + Log.getStackTraceString(tw));
        }
    }

    public void sendScreen(int library, String label) {
        send(library, label, null, null);
    }


    /**
     * Send tme lib advertising event ( or any json object)  as custom event
     *
     * @param library active libraries mask
     * @param event   event json object
     */
    public void sendTmeLibAdvertisingEvent(int library, JSONObject event) {
        try {
            // Facebook gets a flat event with four attributes. Kinesis gets the whole JSON object.
            if (((initLibs & library) & FACEBOOK) != 0) {

                // Any field that cannot be read stays "notSet".
                String eventName = "notSet";
                String lTime = "notSet";
                String provider = "notSet";
                String placementId = "notSet";
                String action = "notSet";

                try {
                    eventName = Paranoic.getString(event.getString("name"));
                } catch (Throwable ignored) {
                }

                try {
                    // If "attributes" is absent, all four attributes stay "notSet". If only
                    // "provider" is absent, the fields read before it are kept.
                    JSONObject attributes = event.getJSONObject("attributes");
                    if (attributes != null) {
                        try {
                            lTime = Paranoic.getString(attributes.getString("l_time"));
                        } catch (Throwable ignored) {
                        }
                        try {
                            placementId = Paranoic.getString(attributes.getString("placementId"));
                        } catch (Throwable ignored) {
                        }
                        try {
                            action = Paranoic.getString(attributes.getString("action"));
                        } catch (Throwable ignored) {
                        }
                        provider = Paranoic.getString(attributes.getString("provider"));
                    }

                } catch (Throwable ignored) {
                }

                Bundle parameters = new Bundle();
                parameters.putString("l_time", lTime);
                parameters.putString("provider", provider);
                parameters.putString("placementId", placementId);
                parameters.putString("action", action);
                if (((initLibs & library) & FACEBOOK) != 0) {
                    mFacebookAnalytics.logEvent(eventName, parameters);
                }
            }

            if (((library & initLibs) & KINESIS) != 0) {
                KinesisFactory.tagEvent(KinesisStreams.UserEvents, event);
            }
        } catch (Throwable tw) {
            Log.e(TAG, tw.toString() + "\n" + Log.getStackTraceString(tw));
        }
    }

    /**
     * Send Store Event to active Libraries
     *
     * @param library  active libraries mask
     * @param label    label of the event
     * @param position Position of the item
     * @param idItem   Id of the item
     */
    public void sendStoreEvent(final int library, final String label,
                               final String source, final int idItem, final String preview, final int position) {

        // A zero mask sends nothing. Any other mask sends to Kinesis alone, and only if Kinesis is
        // initialized.
        if (library == 0) {
            return;
        }
        try {
            Bundle parameters = new Bundle();
            parameters.putString(UberAnalyticsConstants.THEME_ID, Integer.toString(idItem));
            parameters.putString(UberAnalyticsConstants.PREVIEW, preview);
            parameters.putString(UberAnalyticsConstants.POSITION, Integer.toString(position));
            parameters.putString(UberAnalyticsConstants.SOURCE, source);
            send(KINESIS, label, parameters, null);
        } catch (Throwable tw) {
            Log.e(TAG, tw.toString() + "\n" + Log.getStackTraceString(tw));
        }
    }

    /*
    * Send Store Event to active Libraries
    *
    * @param library  active libraries mask
    * @param label    label of the event
    * @param position Position of the item
    * @param idItem   Id of the item
    */
    public void sendStoreEventWallpaper(final int library, final String label,
                                        final String source, final int idItem, final String preview, final int position) {

        // A zero mask sends nothing. Any other mask sends to Kinesis alone, and only if Kinesis is
        // initialized.
        if (library == 0) {
            return;
        }
        try {
            Bundle parameters = new Bundle();
            parameters.putString(UberAnalyticsConstants.WALLPAPER_ID, Integer.toString(idItem));
            parameters.putString(UberAnalyticsConstants.PREVIEW, preview);
            parameters.putString(UberAnalyticsConstants.POSITION, Integer.toString(position));
            parameters.putString(UberAnalyticsConstants.SOURCE, source);
            send(KINESIS, label, parameters, null);
        } catch (Throwable tw) {
            Log.e(TAG, tw.toString() + "\n" + Log.getStackTraceString(tw));
        }
    }

    /**
     * Send an event with action and label parameters to all libraries.
     *
     * @param label  event label
     * @param action event action
     * @param value  event value
     */
    public void sendGoogleAnalyticsEvent(String label, String action, String value) {
        try {
            Bundle parameters = new Bundle();
            parameters.putString(PARAM_ACTION, action);
            // The label names the event, while value is stored under the "Label" parameter.
            parameters.putString(PARAM_LABEL, value);
            send(ALL, label, parameters, null);
        } catch (Throwable tw) {
            Log.e(TAG, tw.toString() + "\n" + Log.getStackTraceString(tw));
        }
    }

    /**
     * convert a Bundle to a Map
     *
     * @param bundle parameters bundle
     * @return parameter map
     */
    protected Map<String, String> bundleToMap(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null)
            for (String key : bundle.keySet()) {
                Object obj = bundle.get(key);
                // Null values are stored as the string "null", others by toString. The order of
                // keys is not kept.
                String value = obj != null ? obj.toString() : "null";
                map.put(key, value);
            }
        return map;
    }

    /**
     * Get the unique user id
     *
     * @param context App Context
     * @return unique user id
     */
    protected static String getUuid(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            // An empty stored id counts as absent and is replaced.
            String uuid = preferences.getString(KEY_UUID, "");
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                // apply writes in the background. The id is created once and reused on later runs.
                preferences.edit().putString(KEY_UUID, uuid).apply();
            }

            return uuid;
        } catch (Throwable tw) {
            Log.e(TAG, tw.toString() + "\n" + Log.getStackTraceString(tw));
            // Callers get null when preferences cannot be read or written.
            return null;
        }
    }

    /**
     * Calculate the event name needed to send to Firebase
     *
     * @param name event name
     * @return firebase name
     */
    protected String getFirebaseEventName(String name) {
        // For example, "Wallpaper Apply-1" becomes "Wallpaper_Apply_1". A null or empty name
        // becomes "null".
        if (!TextUtils.isEmpty(name)) {
            name = name.replace("-", "_");
            name = name.replace(" ", "_");
        } else {
            name = "null";
        }
        return name;
    }
}
