package common;

public final class Preconditions {
    /**
     * Throws a NullPointerException with errorMessage when reference is null.
     */
    public static void checkNotNull(Object reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
    }
}
