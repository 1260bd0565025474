package com.motorola.context.api;

import android.content.Context;

/**
 * <p>
 *
 *     A ContextEngineClient wrapper class for all context engine APIs.
 * </p>
 */
public class ContextEngineClient {
    private Context mContext;

    /**
     * Each getter below builds a new client on every call. The clients share only this context and
     * their fixed publisher key.
     */
    public ContextEngineClient(Context context) {
        mContext = context;
    }

    /**
     * @return BatteryLevel Publisher client.
     */
    public BatteryLevelApi getBatteryLevelApi() {
        return new BatteryLevelApiImpl(mContext);
    }

    /**
     * @return Calendar Publisher client.
     */
    public CalendarApi getCalendarApi() {
        return new CalendarApiImpl(mContext);
    }

    /**
     * @return Downtime Publisher client.
     */
    public DowntimeApi getDowntimeApi() {
        return new DowntimeApiImpl(mContext);
    }

    /**
     * @return InVehicle Publisher client.
     */
    public InVehicleApi getInVehicleApi() {
        return new InVehicleApiImpl(mContext);
    }

    /**
     * @return Location Publisher client.
     */
    public LocationApi getLocationApi() {
        return new LocationApiImpl(mContext);
    }

    /**
     * @return VIP Publisher client.
     */
    public VipApi getVipApi() {
        return new VipApiImpl(mContext);
    }

    /**
     * @return Sleep Publisher client.
     */
    public SleepApi getSleepApi() {
        return new SleepApiImpl(mContext);
    }

}
