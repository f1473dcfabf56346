/*
 * Holds one shared Boolean constant, whose value is false.
 */
package app.init;

public final class Defaults {
    public static final Boolean defaultFlag = false;
}
