/*
 * Holds a web service reply's status and error text as public strings.
 */
package ir.torriro.seller.models;

public class ReceiveResAddress {
    public String status ;
    public String error;
    public ReceiveResAddress(String status, String error) {
        this.status = status;
        this.error = error ;
    }
}
