/*
 * Holds one saved address as plain String fields, each with a getter and a setter, filled from the
 * server rows in AddressesActivity.
 */
package ir.torriro.seller.maps.models;

/**
 * One saved address of the seller. Every field is kept as the String form of the server value;
 * status "1" marks the selected address.
 */
public class Addresses {

    private String id;
    private String title;
    private String address;
    /**
     * Latitude as text; AddressesActivity parses it, together with longude, with
     * Double.parseDouble when the address is chosen for a request.
     */
    private String latude;
    private String longude;
    /**
     * Kept as whatever text the server sent for "pelak", or "null" if the key was absent.
     */
    private String pelak;
    private String vahed;
    private String help;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getPelak() {
        return pelak;
    }

    public void setPelak(String pelak) {
        this.pelak = pelak;
    }

    public String getVahed() {
        return vahed;
    }

    public void setVahed(String vahed) {
        this.vahed = vahed;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
