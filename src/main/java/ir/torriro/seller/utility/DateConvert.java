package ir.torriro.seller.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server stores them ("yyyy-MM-dd HH:mm:ss", Gregorian) and as the app shows them
 * (Jalali "yyyy/MM/dd", with the time after a space when there is one).
 */
public class DateConvert {

    /** Now, "yyyy-MM-dd HH:mm:ss" with ASCII digits whatever the device locale. */
    public static String GetCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String GetCurrentDatePersian() {
        return GregorianToPersian(GetCurrentDate());
    }

    /**
     * "2019-03-21" gives "1398/01/01"; "2019-03-21 10:30:00" gives "1398/01/01 10:30:00". Text that
     * is not such a date is returned unchanged (null gives "").
     */
    public static String GregorianToPersian(String date) {
        if (date == null) return "";
        String text = date.trim();
        int space = text.indexOf(' ');
        String day = space < 0 ? text : text.substring(0, space);
        String time = space < 0 ? "" : text.substring(space);
        String[] parts = day.split("-");
        if (parts.length != 3) return date;
        int[] j;
        try {
            j = gregorianToJalali(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (NumberFormatException e) {
            return date;
        }
        return String.format(Locale.US, "%04d/%02d/%02d", j[0], j[1], j[2]) + time;
    }

    /** The usual day-count conversion (33-year cycles of the Jalali calendar). */
    private static int[] gregorianToJalali(int gy, int gm, int gd) {
        if (gm < 1 || gm > 12 || gd < 1 || gd > 31) throw new NumberFormatException("bad date");
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        // days since the Jalali epoch, counting the Gregorian leap days up to this date
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gd + daysBeforeMonth[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm, jd;
        if (days < 186) {
            jm = 1 + (int) (days / 31);
            jd = 1 + (int) (days % 31);
        } else {
            jm = 7 + (int) ((days - 186) / 30);
            jd = 1 + (int) ((days - 186) % 30);
        }
        return new int[]{(int) jy, jm, jd};
    }
}
