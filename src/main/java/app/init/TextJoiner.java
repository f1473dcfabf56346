/*
 * Forwards a separator and text to TextJoinerImpl.join and returns its result.
 */
package app.init;

public final class TextJoiner {
    public static String join(String separator, String text) {
        return TextJoinerImpl.join(separator, text);
    }
}
