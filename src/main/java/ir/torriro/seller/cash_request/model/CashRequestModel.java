/*
 * The shape of the cash-request list reply: a single transaction array whose entries hold every
 * field as a String, including amounts, dates and status.
 */
package ir.torriro.seller.cash_request.model;

import java.util.ArrayList;

public class CashRequestModel {
    public ArrayList<ResultListCash> transaction;

    public class ResultListCash {
        public String receipt_number;
        public String holder_name;
        public String bank_name;
        public String cash_amount;
        public String deposit_date;
        public String request_date;
        public String deposit_status;
        public String id;
    }

}
