/*
 * Immutable record of one tracked event. The first constructor builds a new event from a
 * caller-supplied epoch-millisecond date, a name and an attribute map. It adds a random UUID, the
 * default time zone, the synced clock's date when one is known, a stored server timestamp and the
 * current session ID, and sets the status to NEW. The second constructor takes every field as
 * given, so an event can be rebuilt with any status. The getters only read fields.
 */
package com.batch.android.event;

import android.content.Context;

import com.batch.android.Batch;
import com.batch.android.json.JSONObject;
import com.batch.android.parameters.ParameterStore;
import com.batch.android.parameters.SyncedClock;

import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Event POJO
 */
public final class Event {

    /**
     * Each status carries an integer code. fromCode scans the values for a matching code, so
     * fromCode(3) gives OLD and an unknown code such as 7 gives null.
     */
    public enum EventStatus {
        NEW(0),
        SENDING(1),
        SENT(2),
        OLD(3);

        private int code;

        EventStatus(int code) {
            this.code = code;
        }

        public static EventStatus fromCode(int code) {
            for (EventStatus val : EventStatus.values()) {
                if (code == val.getCode()) {
                    return val;
                }
            }

            return null;
        }

        public int getCode() {
            return code;
        }
    }

    private final String uuid;
    private final String sessionId;
    private final String name;
    private final Date date;
    private final TimeZone timeZone;
    private final String data;
    private final EventStatus status;
    private final long serverTimestamp;
    private final Date serverDate;

    public Event(Context context, long date, String name, Map<String, Object> data) {
        // A name made only of whitespace, such as "  ", becomes empty after trim() and throws, but
        // a valid name is stored untrimmed.
        if (name == null || name.trim().isEmpty()) {
            throw new IllegalArgumentException("The event name cannot be empty or null");
        }

        this.name = name;
        this.uuid = UUID.randomUUID().toString();
        this.date = new Date(date);

        // serverDate stays null until the synced clock reports that it has a date.
        if (SyncedClock.getInstance().hasDate()) {
            this.serverDate = SyncedClock.getInstance().getDate();
        } else {
            this.serverDate = null;
        }

        this.timeZone = TimeZone.getDefault();

        // serverTimestamp is 0 when the context is null or no "ws.server.timestamp" parameter is
        // stored; a stored non-numeric value makes parseLong throw NumberFormatException.
        if (context != null) {
            String serverTimestamp = ParameterStore.getInstance(context).getParameter("ws.server.timestamp");
            if (serverTimestamp != null) {
                this.serverTimestamp = Long.parseLong(serverTimestamp);
            } else {
                this.serverTimestamp = 0;
            }
        } else {
            this.serverTimestamp = 0;
        }

        this.status = EventStatus.NEW;

        // Empty data is stored as null
        if (data == null || data.isEmpty()) {
            this.data = null;
        } else {
            // A non-empty map is serialized once into a JSON string, so getData returns text
            // rather than the map.
            this.data = new JSONObject(data).toString();
        }

        this.sessionId = Batch.getSessionID();
    }

    /**
     * "all argument" constructor
     */
    public Event(String uuid, String name, Date date, TimeZone timeZone, String data, EventStatus status, Long serverTimestamp, Date serverDate, String sessionId) {
        this.uuid = uuid;
        this.name = name;
        this.date = date;
        this.timeZone = timeZone;
        this.data = data;
        this.status = status;
        // The Long argument is unboxed into a primitive field, so passing null throws
        // NullPointerException.
        this.serverTimestamp = serverTimestamp;
        this.serverDate = serverDate;
        this.sessionId = sessionId;
    }

    /**
     * Get the UUID
     *
     * @return uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Get the name
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the date
     *
     * @return date
     */
    public Date getDate() {
        return date;
    }

    /**
     * Get the server date
     *
     * @return server date
     */
    public Date getServerDate() {
        return serverDate;
    }

    /**
     * Get the timezone
     *
     * @return timezone
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Get the data
     *
     * @return data
     */
    public String getData() {
        return data;
    }

    public EventStatus getStatus() {
        return status;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public boolean isOld() {
        return (this.status == EventStatus.OLD);
    }

    public String getSessionId() {
        return sessionId;
    }
}
