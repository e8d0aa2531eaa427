/*
 * Names the tracking table and its columns, which SessionMonitor's schema builder and its upload
 * code both use.
 */
package com.obrivio.impl.track.db;

/**
 * Columns of the tracking event table.
 */
public final class TrackingColumns {
    public static final String TABLE = "events";
    public static final String ID = "_id";
    public static final String PLACEMENT_ID = "placement_id";
    public static final String EVENT_TYPE = "event_type";
    public static final String REQUEST_TIME = "request_time";
    public static final String RESPONSE_TIME = "response_time";
    public static final String RESULT = "result";
    public static final String LOAD_TIME = "load_time";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_AD_ID = "ad_id";
    public static final String COLUMN_STATE = "state";

    /**
     * This order sets both the table's column order and the field order in each uploaded row; ID
     * is left out because SQLite assigns it.
     */
    static final String[] VALUES = {PLACEMENT_ID, EVENT_TYPE, REQUEST_TIME, RESPONSE_TIME, RESULT, LOAD_TIME,
            COLUMN_CODE, COLUMN_AD_ID, COLUMN_STATE};

    private TrackingColumns() {
    }
}
