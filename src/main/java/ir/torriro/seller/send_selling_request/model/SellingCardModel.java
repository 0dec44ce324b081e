/*
 * Mutable bean that holds a stuff id with an approximate volume and weight, all as strings; values
 * are stored exactly as given, with no parsing or checks.
 */
package ir.torriro.seller.send_selling_request.model;

public class SellingCardModel {

    private String stuffId;
    private String approximateVolume;
    private String approximateWeight;

    /**
     * Leaves all three fields null.
     */
    public SellingCardModel() {

    }

    /**
     * The parameter order is id, then volume, then weight, so swapping the last two stores each
     * value in the other field.
     */
    public SellingCardModel(String stuffId, String approximateVolume, String approximateWeight) {
        this.stuffId = stuffId;
        this.approximateVolume = approximateVolume;
        this.approximateWeight = approximateWeight;
    }

    public String getStuffId() {
        return stuffId;
    }

    public void setStuffId(String stuffId) {
        this.stuffId = stuffId;
    }

    public String getApproximateVolume() {
        return approximateVolume;
    }

    public void setApproximateVolume(String approximateVolume) {
        this.approximateVolume = approximateVolume;
    }

    public String getApproximateWeight() {
        return approximateWeight;
    }

    public void setApproximateWeight(String approximateWeight) {
        this.approximateWeight = approximateWeight;
    }
}
