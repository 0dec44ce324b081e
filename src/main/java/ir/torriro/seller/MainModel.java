/*
 * Holds the parsed reply of the main-screen request. Gson fills the private fields by reflection
 * and matches each JSON key to a field name. Renaming a field therefore changes which key it
 * reads, unless a @SerializedName is added as for registerDate. Only getters are exposed, and no
 * values are converted, so callers parse numbers such as wallet_credit themselves.
 */
package ir.torriro.seller;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target of get_main.php: {"result":[{...}]}, one row for the seller. Values are kept as
 * text; sum, poll_state and invoice_id may be null.
 */
public class MainModel {

    /**
     * Null if the reply has no "result" key, and empty if the array is empty.
     */
    public List<Result> result;

    public static class Result {
        private String f_name;
        private String l_name;
        private String mode;
        private String fixnumber;
        private String fix_address;
        private String latitude;
        private String longitude;
        /**
         * Maps the snake_case JSON key onto the camelCase field.
         */
        @SerializedName("register_date")
        private String registerDate;
        private String wallet_credit;
        private String sum;
        private String poll_state;
        private String invoice_id;

        public String getF_name() {
            return f_name;
        }

        public String getL_name() {
            return l_name;
        }

        public String getMode() {
            return mode;
        }

        public String getFixnumber() {
            return fixnumber;
        }

        public String getFix_address() {
            return fix_address;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getRegisterDate() {
            return registerDate;
        }

        public String getWallet_credit() {
            return wallet_credit;
        }

        public String getSum() {
            return sum;
        }

        public String getPoll_state() {
            return poll_state;
        }

        public String getInvoice_id() {
            return invoice_id;
        }
    }
}
