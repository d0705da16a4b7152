package com.jaltetec.ru;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Holds one analytics Tracker per TrackerName, made on first request and kept. Analytics runs in
 * dry run, so no hit leaves the device.
 */
public class MyApplication extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setDryRun(true);
            mTrackers.put(trackerId, analytics.newTracker(getPackageName()));
        }
        return mTrackers.get(trackerId);
    }
}
