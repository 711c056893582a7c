// Stand-in for the maker's Kinesis recorder (tmelib), which no registry serves: see README.
package com.timmystudios.tmelib.internal.kinesis;

import android.content.Context;

import com.amazonaws.regions.Regions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's Kinesis recorder, which sends events to an AWS Kinesis stream that
 * can't be had here. It keeps the tagged events and, when they are submitted (at once while auto
 * submit is on), appends each as one JSON line to a file named after its stream in the app's
 * files folder.
 */
public class KinesisFactory {

    private static KinesisFactory instance;

    private final File folder;
    private final List<String[]> pending = new ArrayList<>();
    private boolean autoSubmit = true;

    private KinesisFactory(Context context) {
        folder = context.getFilesDir();
    }

    public static synchronized void setup(Context context, String cognitoId, Regions region) {
        instance = new KinesisFactory(context.getApplicationContext());
    }

    public static synchronized KinesisFactory getInstance() {
        if (instance == null) {
            throw new IllegalStateException("KinesisFactory.setup was not called");
        }
        return instance;
    }

    public synchronized void disableAutoSubmit() {
        autoSubmit = false;
    }

    public static void tagEvent(String stream, String name, Map<String, String> attributes) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", name);
            event.put("attributes", new JSONObject(attributes));
            tagEvent(stream, event);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void tagEvent(String stream, JSONObject event) {
        KinesisFactory factory = getInstance();
        synchronized (factory) {
            factory.pending.add(new String[]{stream, event.toString()});
            if (factory.autoSubmit) {
                submitEvents();
            }
        }
    }

    public static void submitEvents() {
        KinesisFactory factory = getInstance();
        synchronized (factory) {
            for (String[] event : factory.pending) {
                try (Writer writer = new FileWriter(new File(factory.folder, event[0]), true)) {
                    writer.write(event[1] + "\n");
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            factory.pending.clear();
        }
    }
}
