/*
 * Holds one timing as received from the server, with every field, coordinates included, kept as a
 * string. Objects are built with the no-argument constructor and filled field by field through the
 * setters. AsnafActivity's parser never sets date_created, so it stays null there.
 */
package ir.torriro.seller.asnaf.Models;

public class Timings {

    private String id;
    private String address;
    private String latude;
    private String longude;
    private String times;
    private String date_created;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatude() {
        return latude;
    }

    public void setLatude(String latude) {
        this.latude = latude;
    }

    public String getLongude() {
        return longude;
    }

    public void setLongude(String longude) {
        this.longude = longude;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }
}
