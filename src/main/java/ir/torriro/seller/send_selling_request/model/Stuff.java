/*
 * Sugar ORM record for one stuff entry, with every field stored as text; the adapter finds it by
 * stuffid and writes status, weight and volume back through save.
 */
package ir.torriro.seller.send_selling_request.model;

import com.orm.SugarRecord;

public class Stuff extends SugarRecord {


    public String stuffid;
    public String name;
    public String image;
    public String fee;
    public String sellingtype;
    public String category;
    public String description;
    public String status;
    public String weight;
    public String volume;


    /**
     * description is the last parameter, after volume, not in field order.
     */
    public Stuff(String stuffid, String name, String image, String fee, String sellingtype, String category, String status, String weight, String volume, String description) {

        this.stuffid = stuffid;
        this.name = name;
        this.image = image;
        this.fee = fee;
        this.sellingtype = sellingtype;
        this.category = category;
        this.description = description;
        this.status = status;
        this.weight = weight;
        this.volume = volume;


    }

    /**
     * Leaves every field null.
     */
    public Stuff() {
    }
}
