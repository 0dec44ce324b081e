package ir.torriro.seller.utility;

/**
 * Turns Arabic-Indic (U+0660..U+0669) and Persian (U+06F0..U+06F9) digits typed by the user into
 * ASCII digits, so the text can be parsed or sent.
 */
public class FormatHelper {

    /** null gives "". */
    public static String arabicToDecimal(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u0660' && c <= '\u0669') c = (char) ('0' + (c - '\u0660'));
            else if (c >= '\u06F0' && c <= '\u06F9') c = (char) ('0' + (c - '\u06F0'));
            out.append(c);
        }
        return out.toString();
    }
}
