/*
 * Plain value holder for one VIP entry: a contact id, name, lookup key and integer score, which
 * VipApiImpl fills from each provider row. The no-argument constructor leaves the id and score at
 * 0 and the strings null until the setters run.
 */
package com.motorola.context.api;

public class Vip {

    private long contactId;

    private String name;

    private String lookup;

    private int score;

    public Vip() {

    }

    public Vip(long id, String name, String lookup, int score) {
        this.contactId = id;
        this.name = name;
        this.lookup = lookup;
        this.score = score;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public long getContactId() {
        return contactId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLookup(String lookup) {
        this.lookup = lookup;

    }

    public String getLookup() {
        return lookup;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    @Override
    public String toString() {
        return "Vip{" +
                "contactId=" + contactId +
                ", name='" + name + '\'' +
                ", lookup='" + lookup + '\'' +
                ", score=" + score +
                '}';
    }
}
