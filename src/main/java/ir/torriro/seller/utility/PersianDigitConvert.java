package ir.torriro.seller.utility;

/**
 * Shows ASCII digits as Persian digits (U+06F0..U+06F9); other characters stay as they are.
 */
public class PersianDigitConvert {

    /** null gives "". */
    public static String PersianNumber(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            out.append(c >= '0' && c <= '9' ? (char) ('\u06F0' + (c - '0')) : c);
        }
        return out.toString();
    }
}
