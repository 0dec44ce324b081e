/*
 * Plain data holder for a response with status and error text and a list of days; each day holds
 * two date strings and a nobat with sobh and asr entries.
 */
package ir.torriro.seller.send_selling_request.model;

import java.util.ArrayList;

public class ReceiveTimeModel {



    public String status;
    public String error;
    public ArrayList<DataReceiveTimeModel> data;

    /**
     * These are inner, non-static classes, so building one by hand needs an enclosing instance.
     */
    public class DataReceiveTimeModel {

        public String jdate;
        public String date;
        public Nobat nobat;
    }

    public class Nobat {

        public SobhAsr sobh;
        public SobhAsr asr;

        public class SobhAsr {
            public String status;
            public String ServiceId;
            public ArrayList<ServiceIds> ServiceIds;

            public class ServiceIds {

                public String id;
                public String saat;

            }

        }
    }
}
