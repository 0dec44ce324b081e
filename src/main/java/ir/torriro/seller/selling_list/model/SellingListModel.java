/*
 * Holds a seller's invoices as plain public fields: each invoice carries its order details and a
 * nested list of item entries. Every value, including prices, weights and the paid flag, is kept
 * as a String, so callers must parse numbers themselves.
 */
package ir.torriro.seller.selling_list.model;

import java.util.ArrayList;
import java.util.List;

public class SellingListModel {

    public ArrayList<ResultList> invoice;


    public class ResultList {

        public String id;

        public String date;

        public String timing;

        public String selling_type;

        public String payment_type;

        public String status;

        public String total_price;

        public String is_paid;

        public String poll_grade;

        public String delivery_address;

        public String driver_id;

        /**
         * Nothing here initialises this list, so it stays null unless something fills it.
         */
        public List<SellingCardList> selling_card;



        public class SellingCardList {

            public String id;

            public String stuff_id;

            public String stuff_name;

            public String price;

            public String weight;

            public String approximate_volume;

            public String approximate_weight;

        }


    }

}
