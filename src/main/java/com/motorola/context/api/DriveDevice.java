/*
 * Holds one paired Bluetooth device row as built by InVehicleApiImpl.getDriveDevices, which copies
 * each column into the matching field through the setters; toString prints every field.
 */
package com.motorola.context.api;

/**
 * A fresh instance has 0 in every int field and null in every String until the setters run.
 */
public class DriveDevice {

    /**
     * Taken from the "_ID" column of the device row.
     */
    private int id;
    private String mac;
    private String name;
    /**
     * These three codes come from the usage_context, feedback_context and user_set_context
     * columns. The selection strings in InVehicleApi classify a device as driving or not by
     * comparing exactly these values.
     */
    private int usageContext;
    private int feedbackContext;
    private int userSetContext;
    private String state;
    /**
     * Both selection strings in InVehicleApi exclude rows whose bond_state is 10.
     */
    private int bondState;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return this.mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setUsageContext(int usageContext) {
        this.usageContext = usageContext;
    }

    public int getUsageContext() {
        return this.usageContext;
    }

    public void setFeedbackContext(int feedbackContext) {
        this.feedbackContext = feedbackContext;
    }

    public int getFeedbackContext() {
        return this.feedbackContext;
    }

    public void setUserSetContext(int userSetContext) {
        this.userSetContext = userSetContext;
    }

    public int getUserSetContext() {
        return this.userSetContext;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return this.state;
    }

    public void setBondState(int bondState) {
        this.bondState = bondState;
    }

    public int getBondState() {
        return this.bondState;
    }

    @Override
    public String toString() {
        return "DriveDevice{" +
                "id=" + id +
                ", mac='" + mac + '\'' +
                ", name='" + name + '\'' +
                ", usageContext=" + usageContext +
                ", feedbackContext=" + feedbackContext +
                ", userSetContext=" + userSetContext +
                ", state='" + state + '\'' +
                ", bondState=" + bondState +
                '}';
    }
}
