package ir.torriro.seller.utility.table;

import com.orm.SugarRecord;

/**
 * The seller's bank details kept on the phone (one row), used for cash requests.
 */
public class Info extends SugarRecord {

    public String cartNumber;
    public String holderName;
    public String bankName;

    public Info(String cartNumber, String holderName, String bankName) {
        this.cartNumber = cartNumber;
        this.holderName = holderName;
        this.bankName = bankName;
    }

    /** Sugar ORM needs this empty constructor to build rows when loading. */
    public Info() {
    }
}
