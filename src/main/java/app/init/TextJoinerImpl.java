package app.init;

import android.text.TextUtils;

final class TextJoinerImpl {
    /**
     * Joins the lines of text with separator; a last line break ends the last line.
     */
    static String join(String separator, String text) {
        return TextUtils.join(separator, text.split("\r\n|\r|\n"));
    }
}
