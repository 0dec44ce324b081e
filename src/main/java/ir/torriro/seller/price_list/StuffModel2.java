package ir.torriro.seller.price_list;

import java.util.ArrayList;

/**
 * Gson target of get_price_list.php: {"data":[{stuff_name, stuff_description, category,
 * fee:{small, medium, large}}]}. Fees are kept as text.
 */
public class StuffModel2 {

    public ArrayList<DataStuff> data;

    public static class DataStuff {
        public String stuff_name;
        public String stuff_description;
        public String category;
        public Fee fee;
    }

    public static class Fee {
        public String small;
        public String medium;
        public String large;
    }
}
