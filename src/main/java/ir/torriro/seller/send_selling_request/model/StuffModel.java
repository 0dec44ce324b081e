package ir.torriro.seller.send_selling_request.model;

import java.util.ArrayList;

/**
 * Gson target of the stuff list in get_stuff.php's answer: {"result":[{...}]}, all values as text.
 */
public class StuffModel {

    public ArrayList<ResultList> result;

    public static class ResultList {
        public String id;
        public String name;
        public String image;
        public String fee;
        public String selling_type;
        public String category;
        public String description;
    }
}
