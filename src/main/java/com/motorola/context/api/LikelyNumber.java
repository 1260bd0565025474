/*
 * Plain value object pairing a number string with an address type and two float scores. It is
 * built either empty and filled through the setters or all at once through the four-argument
 * constructor; toString prints every field.
 */
package com.motorola.context.api;

public class LikelyNumber {

    private int addressType;
    private String number;
    private float probability;
    private float confidence;


    /**
     * Leaves addressType 0, number null and both floats 0.0 until the setters run.
     */
    public LikelyNumber() { }

    /**
     * Stores the values as given, with no range check on probability or confidence.
     */
    public LikelyNumber(int addressType, String number, float probability, float confidence) {
        this.addressType = addressType;
        this.number = number;
        this.probability = probability;
        this.confidence = confidence;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    public int getAddressType() {
        return this.addressType;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return this.number;
    }

    public void setProbability(float probability) {
        this.probability = probability;
    }

    public float getProbability() {
        return this.probability;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public float getConfidence() {
        return this.confidence;
    }

    @Override
    public String toString() {
        return "LikelyNumber{" +
                "addressType=" + addressType +
                ", number='" + number + '\'' +
                ", probability=" + probability +
                ", confidence=" + confidence +
                '}';
    }
}
