package com.app.wallpaperpack.analytics;

/**
 * Constants with the names of the Kinesis streams
 */
public class KinesisStreams {
    /**
     * Name of the Kinesis stream for user events.
     */
    public static final String UserEvents ="tme-user-events";
}
