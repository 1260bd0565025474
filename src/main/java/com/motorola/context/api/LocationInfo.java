/*
 * Holds one location record and converts it between four forms: a cursor row, ContentValues for a
 * provider insert, a string map for feedback messages, and a Parcel. Instances come from the
 * public no-arg constructor plus setters, from Builder.build(), which copies every builder field,
 * or from the cursor and Parcel constructors. The cursor constructor requires ten core columns and
 * reads the others only when present, deriving locationId from config when that column is absent.
 * toContentValues and toHashMap write the same keys under the same omission rules for non-positive
 * radius, expiration and loitering values, but toHashMap may also fill in a missing config. equals
 * checks only coordinates, radius and five string fields, and compareTo orders by name.
 */
package com.motorola.context.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.Collator;
import java.util.HashMap;

/**
 * Data holder class for publisher data.
 */
public class LocationInfo implements Comparable<LocationInfo>, Parcelable {
    /**
     * Column names read by the cursor constructor, which are also the keys written by
     * toContentValues and toHashMap, so a rename changes both the read and the write side.
     */
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_RADIUS = "radius";
    private static final String KEY_EXPIRATION_DURATION = "expiration_duration";
    private static final String KEY_LOITERING_DELAY = "loitering_delay";
    private static final String KEY_TRANSITION_TYPES = "transition_types";
    private static final String KEY_CONFIDENCE = "confidence";
    private static final String KEY_LOCATION_LAST_PROMPTED = "location_last_prompted";
    private static final String KEY_BSSID = "bssid";
    private static final String KEY_LOCATION_ID = "location_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_TYPES = "types";
    private static final String KEY_LOCATION_LAST_SYNCED = "location_last_synced";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_USER_RESPONSE = "user_response";

    /**
     * Compared whole and case-sensitively against types by isHome, isWork and toHashMap.
     */
    public static final String TYPE_HOME = "Home";
    public static final String TYPE_WORK = "Work";
    public static final String TYPE_OTHER = "Other";

    /**
     * Source values; LocationApiImpl binds them as selection arguments to pick user-set or learned
     * rows.
     */
    public static final String SOURCE_USER_SET = "USER_SET";
    public static final String SOURCE_LEARNED = "LEARNED";

    /**
     * Codes for userResponse; a record never given a response keeps the int default 0, which
     * matches neither code.
     */
    public static final int RESPONSE_DECLINED = 1;
    public static final int RESPONSE_ACCEPTED = 2;

    /**
     * Parsed as a key/value config by the cursor constructor when no location_id column exists,
     * and filled in by toHashMap when null.
     */
    private String config;
    private String source;
    private String address;
    private double latitude;
    private double longitude;
    private float radius;
    /**
     * Only positive values or -1 are written by toContentValues and toHashMap; 0 and other
     * negatives are left out.
     */
    private long expirationDuration;
    private int loiteringDelay;
    private int transitionTypes;
    private double confidence;
    private long lastPrompted;
    private String connectedWifiBssid;
    private String locationId;
    private String name;
    /**
     * A single string, matched in full against TYPE_HOME or TYPE_WORK, not split into parts.
     */
    private String types;
    private long lastSynced;
    private int userResponse;

    /**
     * Default constructor to be used when manually constructing.
     */
    public LocationInfo() { }

    /**
     * Copies all seventeen builder fields one by one; a field added to both classes must also be
     * copied here, or it silently keeps its default.
     */
    LocationInfo(Builder builder) {
        config = builder.config;
        source = builder.source;
        address = builder.address;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        expirationDuration = builder.expirationDuration;
        loiteringDelay = builder.loiteringDelay;
        transitionTypes = builder.transitionTypes;
        confidence = builder.confidence;
        lastPrompted = builder.lastPrompted;
        connectedWifiBssid = builder.connectedWifiBssid;
        locationId = builder.locationId;
        name = builder.name;
        types = builder.types;
        lastSynced = builder.lastSynced;
        userResponse = builder.userResponse;

    }

    /**
     * Reads the cursor's current row without moving it, so the caller must position the cursor
     * first. getColumnIndexOrThrow throws IllegalArgumentException if any of these ten required
     * columns is missing.
     */
    public LocationInfo(Cursor cursor) {
        config = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONFIG));
        source = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SOURCE));
        address = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ADDRESS));
        latitude = cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LATITUDE));
        longitude = cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LONGITUDE));
        radius = cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_RADIUS));
        expirationDuration = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_EXPIRATION_DURATION));
        loiteringDelay = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_LOITERING_DELAY));
        transitionTypes = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_TRANSITION_TYPES));
        confidence = cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_CONFIDENCE));

        // The remaining columns are optional: each is read only when getColumnIndex finds it (not
        // -1), and otherwise the field keeps its default of 0 or null.
        if (cursor.getColumnIndex(KEY_LOCATION_LAST_PROMPTED) != -1) {
            lastPrompted = cursor.getLong(cursor.getColumnIndex(KEY_LOCATION_LAST_PROMPTED));
        }
        if (cursor.getColumnIndex(KEY_BSSID) != -1) {
            // getColumnIndexOrThrow cannot throw here, since the column's presence was just
            // checked.
            connectedWifiBssid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_BSSID));
        }

        // config was read first, above, so the fallback branch can parse it when the provider has
        // no location_id column.
        if (cursor.getColumnIndex(KEY_LOCATION_ID) != -1) {
            locationId = cursor.getString(cursor.getColumnIndex(KEY_LOCATION_ID));
        } else {
            // Takes the value stored under the Geofence key of the parsed config as the location
            // id, as the getLocationId javadoc describes.
            PublisherConfig config = new PublisherConfig(this.config);
            locationId = config.getValue("Geofence");
        }

        if (cursor.getColumnIndex(KEY_NAME) != -1) {
            name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
        }

        if (cursor.getColumnIndex(KEY_TYPES) != -1) {
            types = cursor.getString(cursor.getColumnIndex(KEY_TYPES));
        }

        if (cursor.getColumnIndex(KEY_LOCATION_LAST_SYNCED) != -1) {
            lastSynced = cursor.getLong(cursor.getColumnIndex(KEY_LOCATION_LAST_SYNCED));
        }

        if (cursor.getColumnIndex(KEY_USER_RESPONSE) != -1) {
            userResponse = cursor.getInt(cursor.getColumnIndex(KEY_USER_RESPONSE));
        }
    }

    /**
     * Exact, case-sensitive match; null types gives false. isWork works the same way.
     */
    public boolean isHome() {
        return TYPE_HOME.equals(types);
    }

    public boolean isWork() {
        return TYPE_WORK.equals(types);
    }

    /*
     *  Setters & Getters.
     */

    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * May return a value set by toHashMap, which writes a derived config back into this field.
     */
    public String getConfig() {
        return config;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }

    public void setExpirationDuration(long expirationDuration) {
        this.expirationDuration = expirationDuration;
    }

    public long getExpirationDuration() {
        return expirationDuration;
    }

    public void setLoiteringDelay(int loiteringDelay) {
        this.loiteringDelay = loiteringDelay;
    }

    public int getLoiteringDelay() {
        return loiteringDelay;
    }

    public void setTransitionTypes(int transitionTypes) {
        this.transitionTypes = transitionTypes;
    }

    public int getTransitionTypes() {
        return transitionTypes;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    public double getConfidence() {
        return confidence;
    }

    public void setLastPrompted(long lastPrompted) {
        this.lastPrompted = lastPrompted;
    }

    public long getLastPrompted() {
        return lastPrompted;
    }

    public void setConnectedWifiBssid(String connectedWifiBssid) {
        this.connectedWifiBssid = connectedWifiBssid;
    }

    public String getConnectedWifiBssid() {
        return connectedWifiBssid;
    }

    /**
     * Method is used to set geofence location id without its version
     *
     * @param locationId location id eg. home
     */
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * Method is used to get geofence location id without its version
     */
    public String getLocationId() {
        return locationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public String getTypes() {
        return types;
    }

    public void setLastSynced(long lastSynced) {
        this.lastSynced = lastSynced;
    }

    public long getLastSynced() {
        return lastSynced;
    }

    public void setUserResponse(int userResponse) {
        this.userResponse = userResponse;
    }

    /**
     * 0 unless set, read from a cursor or received in a Parcel; see the RESPONSE_ constants.
     */
    public int getUserResponse() {
        return userResponse;
    }

    /**
     * Compares latitude, longitude and radius with Double.compare and Float.compare, so NaN equals
     * NaN and 0.0 differs from -0.0; the five string fields are compared null-safely. Every other
     * field is ignored, so two records that differ only in locationId, timestamps or userResponse
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationInfo)) return false;
        LocationInfo other = (LocationInfo)o;
        if (Double.compare(other.latitude, this.latitude) != 0) return false;
        if (Double.compare(other.longitude, this.longitude) != 0) return false;
        if (Float.compare(other.radius, this.radius) != 0) return false;
        if (this.address != null ? !this.address.equals(other.address) : other.address != null) {
            return false;
        }
        if (this.config != null ? !this.config.equals(other.config) : other.config != null) {
            return false;
        }
        if (this.name != null ? !this.name.equals(other.name) : other.name != null) {
            return false;
        }
        if (this.source != null ? !this.source.equals(other.source) : other.source != null) {
            return false;
        }
        if (this.types != null ? !this.types.equals(other.types) : other.types != null) {
            return false;
        }
        return true;
    }

    /**
     * A constant is consistent with equals whatever fields it checks, but it puts every instance
     * in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * A null name sorts before any non-null name, and two null names compare as 0; otherwise the
     * default-locale Collator decides, so the order follows that locale's rules rather than raw
     * character codes.
     */
    @Override
    public int compareTo(LocationInfo another) {
        if (name == null && another.getName() == null) {
            return 0;
        }

        if (name == null) {
            return -1;
        }

        if (another.getName() == null) {
            return 1;
        }
        Collator collator = Collator.getInstance();
        return collator.compare(name, another.getName());
    }

    /**
     * Builds the row for a provider insert. transitionTypes, confidence, connectedWifiBssid and
     * locationId are not written.
     */
    public ContentValues toContentValues() {
        ContentValues locationInfo = new ContentValues();

        locationInfo.put(KEY_CONFIG, this.config);
        locationInfo.put(KEY_SOURCE, this.source);
        locationInfo.put(KEY_ADDRESS, this.address);
        locationInfo.put(KEY_LATITUDE, this.latitude);
        locationInfo.put(KEY_LONGITUDE, this.longitude);
        // Optional numeric keys are left out rather than written as 0. For example, radius 0 gives
        // no radius key, expirationDuration -1 is kept while 0 is dropped, and loiteringDelay 0 is
        // dropped.
        if (this.radius > 0) {
            locationInfo.put(KEY_RADIUS, this.radius);
        }

        if (this.expirationDuration > 0 || this.expirationDuration == -1) {
            locationInfo.put(KEY_EXPIRATION_DURATION, this.expirationDuration);
        }

        if (this.loiteringDelay > 0) {
            locationInfo.put(KEY_LOITERING_DELAY, this.loiteringDelay);
        }

        locationInfo.put(KEY_LOCATION_LAST_PROMPTED, this.lastPrompted);
        locationInfo.put(KEY_NAME, this.name);
        locationInfo.put(KEY_TYPES, this.types);
        locationInfo.put(KEY_LOCATION_LAST_SYNCED, this.lastSynced);
        // userResponse is stored as its decimal string, e.g. 2 becomes "2", not as an int.
        locationInfo.put(KEY_USER_RESPONSE, String.valueOf(this.userResponse));

        return locationInfo;
    }

    /**
     * Same keys and omission rules as toContentValues, with every number turned into text by
     * String.valueOf, e.g. latitude 1.5 becomes "1.5".
     */
    public HashMap<String, String> toHashMap() {
        HashMap<String, String> locationInfo = new HashMap<String, String>();

        // This writes into the field itself, so after the call getConfig returns the derived
        // config too. Only Home and Work types get one; any other types value leaves config null.
        if (config == null) {
            if (TYPE_HOME.equals(types)) {
                config = "Geofence=Home;Version=1.0";
            } else if (TYPE_WORK.equals(types)) {
                config = "Geofence=Work;Version=1.0";
            }
        }

        locationInfo.put(KEY_CONFIG, this.config);
        locationInfo.put(KEY_SOURCE, this.source);
        locationInfo.put(KEY_ADDRESS, this.address);
        locationInfo.put(KEY_LATITUDE, String.valueOf(this.latitude));
        locationInfo.put(KEY_LONGITUDE, String.valueOf(this.longitude));
        if (this.radius > 0) {
            locationInfo.put(KEY_RADIUS, String.valueOf(this.radius));
        }

        if (this.expirationDuration > 0 || this.expirationDuration == -1) {
            locationInfo.put(KEY_EXPIRATION_DURATION, String.valueOf(this.expirationDuration));
        }

        if (this.loiteringDelay > 0) {
            locationInfo.put(KEY_LOITERING_DELAY, String.valueOf(this.loiteringDelay));
        }

        locationInfo.put(KEY_LOCATION_LAST_PROMPTED, String.valueOf(this.lastPrompted));
        locationInfo.put(KEY_NAME, this.name);
        locationInfo.put(KEY_TYPES, this.types);
        locationInfo.put(KEY_LOCATION_LAST_SYNCED, String.valueOf(this.lastSynced));
        locationInfo.put(KEY_USER_RESPONSE, String.valueOf(this.userResponse));

        return locationInfo;
    }

    @Override
    public String toString() {
        // Covers all seventeen fields, including those that equals ignores.
        return "LocationInfo{" +
                "config='" + config + '\'' +
                ", source='" + source + '\'' +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", radius=" + radius +
                ", expirationDuration=" + expirationDuration +
                ", loiteringDelay=" + loiteringDelay +
                ", transitionTypes=" + transitionTypes +
                ", confidence=" + confidence +
                ", lastPrompted=" + lastPrompted +
                ", connectedWifiBssid='" + connectedWifiBssid + '\'' +
                ", locationId='" + locationId + '\'' +
                ", name='" + name + '\'' +
                ", types='" + types + '\'' +
                ", lastSynced=" + lastSynced +
                ", userResponse=" + userResponse +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int parcableFlags) {
        // The write order here must match the Parcel constructor's read order field for field;
        // adding a field means adding it at the same position in both.
        dest.writeString(config);
        dest.writeString(source);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(radius);
        dest.writeLong(expirationDuration);
        dest.writeInt(loiteringDelay);
        dest.writeInt(transitionTypes);
        dest.writeDouble(confidence);
        dest.writeLong(lastPrompted);
        dest.writeString(connectedWifiBssid);
        dest.writeString(locationId);
        dest.writeString(name);
        dest.writeString(types);
        dest.writeLong(lastSynced);
        dest.writeInt(userResponse);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<LocationInfo> CREATOR
            = new Parcelable.Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes, with strings, doubles, float, longs and
     * ints each read by their own typed call.
     */
    public LocationInfo(Parcel in) {
        config = in.readString();
        source = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readFloat();
        expirationDuration = in.readLong();
        loiteringDelay = in.readInt();
        transitionTypes = in.readInt();
        confidence = in.readDouble();
        lastPrompted = in.readLong();
        connectedWifiBssid = in.readString();
        locationId = in.readString();
        name = in.readString();
        types = in.readString();
        lastSynced = in.readLong();
        userResponse = in.readInt();
    }

    /**
     * Builder for location info objects.
     */
    public static class Builder {
        /**
         * Builder fields start at 0 or null, and each one a caller never sets passes that default
         * to the built LocationInfo.
         */
        private String config;
        private String source;
        private String address;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration;
        private int loiteringDelay;
        private int transitionTypes;
        private double confidence;
        private long lastPrompted;
        private String connectedWifiBssid;
        private String locationId;
        private String name;
        private String types;
        private long lastSynced;
        private int userResponse;

        /**
         * Sets the config
         *
         * @param config the config
         *
         * @return the instance of the builder
         */
        public Builder setConfig(String config) {
            this.config = config;
            return this;
        }

        /**
         * Sets the source
         *
         * @param source the source
         *
         * @return the instance of the builder
         */
        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        /**
         * Sets the address.
         *
         * @param address the address
         *
         * @return the instance of the builder
         */
        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        /**
         * Sets latitude value.
         *
         * @param latitude the latitude value
         *
         * @return the instance of the builder
         */
        public Builder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        /**
         * Sets longitude value
         *
         * @param longitude the longitude value
         *
         * @return the instance of the builder
         */
        public Builder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        /**
         * Sets the radius value.
         *
         * @param radius the radius
         *
         * @return the instance of the builder
         */
        public Builder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        /**
         * Sets the expiration duration.
         *
         * @param expirationDuration the expiration duration
         *
         * @return the instance of the builder
         */
        public Builder setExpirationDuration(long expirationDuration) {
            this.expirationDuration = expirationDuration;
            return this;
        }

        /**
         * Sets the loitering delay.
         *
         * @param loiteringDelay the loitering delay
         *
         * @return the instance of the builder
         */
        public Builder setLoiteringDelay(int loiteringDelay) {
            this.loiteringDelay = loiteringDelay;
            return this;
        }

        /**
         * Sets the transition types.
         *
         * @param transitionTypes the transition types
         *
         * @return the instance of the builder
         */
        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * Sets the confidence value.
         *
         * @param confidence the confidence value
         *
         * @return the instance of the builder
         */
        public Builder setConfidence(double confidence) {
            this.confidence = confidence;
            return this;
        }

        /**
         * Sets the last prompted value.
         *
         * @param lastPrompted the last prompted value
         *
         * @return the instance of the builder.
         */
        public Builder setLastPrompted(long lastPrompted) {
            this.lastPrompted = lastPrompted;
            return this;
        }

        /**
         * Sets the connected wifi BSSID.
         *
         * @param connectedWifiBSSID the connected wifi BSSID value
         *
         * @return the instance of the builder
         */
        public Builder setConnectedWifiBSSID(String connectedWifiBSSID) {
            // The setter name spells BSSID in capitals, while the field and LocationInfo's own
            // accessor use Bssid.
            this.connectedWifiBssid = connectedWifiBSSID;
            return this;
        }

        /**
         * Sets the location id.
         *
         * @param locationId the location id value
         *
         * @return the instance of the builder
         */
        public Builder setLocationId(String locationId) {
            this.locationId = locationId;
            return this;
        }

        /**
         * Sets the location name
         *
         * @param name the name
         *
         * @return the instance of the builder
         */
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Sets the types
         *
         * @param types the types
         *
         * @return the instance of the builder
         */
        public Builder setTypes(String types) {
            this.types = types;
            return this;
        }

        /**
         * Sets the last synced
         *
         * @param lastSynced the last synced
         *
         * @return the instance of the builder
         */
        public Builder setLastSynced(long lastSynced) {
            this.lastSynced = lastSynced;
            return this;
        }

        /**
         * Sets the user response
         *
         * @param userResponse the user response
         *
         * @return the instance of the builder
         */
        public Builder setUserResponse(int userResponse) {
            this.userResponse = userResponse;
            return this;
        }

        /**
         * Builds the location info object
         *
         * @return the location info object
         */
        public LocationInfo build() {
            // Each call creates a new LocationInfo from the builder's current fields, so one
            // builder can be changed and built again.
            return new LocationInfo(this);
        }

    }
}
