/*
 * Holds one static, mutable Boolean that stays null until some caller assigns it.
 */
package app.encoders;

public abstract class CachedBooleanHolder {

    public static Boolean cachedValue;
}
