/*
 * Holds a bank-info reply: a status, the account data (bank, saheb_hesab, shaba) and an error
 * text.
 */
package ir.torriro.seller.cash_request.model;

public class BankInfoModel {
    public String status;
    public DataBankInfo data;

    public String error;

    public class DataBankInfo {
        public String bank;
        public String saheb_hesab;
        public String shaba;

    }
}
