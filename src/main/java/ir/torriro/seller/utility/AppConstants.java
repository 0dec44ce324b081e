/*
 * Two distinct integer request codes: 1000 for location and 1001 for GPS.
 */
package ir.torriro.seller.utility;

public class AppConstants {

    public static final int LOCATION_REQUEST = 1000;
    public static final int GPS_REQUEST = 1001;

}
