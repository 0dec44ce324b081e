/*
 * Carries the eight invoice values of a selling request, all as text. It has no getters or
 * setters, so the fields are only read reflectively, by their declared names.
 */
package ir.torriro.seller.send_selling_request.model;

/**
 * The invoice part of a selling request, sent as JSON (Gson uses these field names).
 */
public class InvoiceModel {

    private String seller_id;
    private String region;
    private String date;
    private String selling_type;
    private String delivery_address;
    private String latitude;
    private String longitude;
    private String status;

    /**
     * Arguments are stored in declaration order with no checks; a null argument stays null in its
     * field.
     */
    public InvoiceModel(String seller_id, String region, String date, String selling_type,
                        String delivery_address, String latitude, String longitude, String status) {
        this.seller_id = seller_id;
        this.region = region;
        this.date = date;
        this.selling_type = selling_type;
        this.delivery_address = delivery_address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.status = status;
    }
}
