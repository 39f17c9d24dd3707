/*
 * Holds two fixed int identifiers that Java inlines into classes using them.
 */
package app.res.ids;

/**
 * Resource identifier constants.
 */
public final class ViewIds {

    public static final int layoutMainId = 2131361802;
    public static final int layoutAltId = 2131361820;

}
