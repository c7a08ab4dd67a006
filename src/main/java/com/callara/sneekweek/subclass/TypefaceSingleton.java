/*
 * Caches Open Sans typefaces loaded from the app's assets, so each font file is read on first
 * request and the same object is reused afterwards. A single instance created when the class loads
 * is reached through getInstance. getTypeface maps a Font value to its own field and asset file,
 * loads the file through the given context when that field is still null, and returns the cached
 * typeface.
 */
package com.callara.sneekweek.subclass;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceSingleton {

    /**
     * Eight styles, each tied to one asset file and one cache field below.
     */
    public enum Font {
        REGULAR,
        ITALIC,
        LIGHT,
        LIGHT_ITALIC,
        SEMIBOLD,
        SEMIBOLD_ITALIC,
        BOLD,
        BOLD_ITALIC
    }

    /**
     * Created eagerly when the class loads, so getInstance needs no null check.
     */
    private static TypefaceSingleton instance = new TypefaceSingleton();

    /**
     * Not read or written by any method.
     */
    private Typeface mTypeFace = null;
    /**
     * Each field stays null until its style is first requested, then holds that typeface for the
     * life of the process.
     */
    private Typeface regularTf = null;
    private Typeface italicTf = null;
    private Typeface lightTf = null;
    private Typeface lightItalicTf = null;
    private Typeface semiboldTf = null;
    private Typeface semiboldItalicTf = null;
    private Typeface boldTf = null;
    private Typeface boldItalicTf = null;

    public static TypefaceSingleton getInstance(){
        return instance;
    }

    private TypefaceSingleton() {
        // Constructor hidden because this is a singleton
    }

    /**
     * The context is used only for its assets on a style's first load; later calls return the
     * cached object whatever context is passed. A null font throws when the switch runs.
     */
    public Typeface getTypeface(Context context, Font font){
        Typeface tf;
        switch(font) {
            case REGULAR:
                // For example, the first REGULAR call reads OpenSans-Regular.ttf and a second
                // REGULAR call returns that same Typeface.
                if (regularTf == null) {
                    regularTf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
                }
                tf = regularTf;
                break;
            case ITALIC:
                if (italicTf == null) {
                    italicTf = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Italic.ttf");
                }
                tf = italicTf;
                break;
            case LIGHT:
                if (lightTf == null) {
                    lightTf = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Light.ttf");
                }
                tf = lightTf;
                break;
            case LIGHT_ITALIC:
                if (lightItalicTf == null) {
                    lightItalicTf = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-LightItalic.ttf");
                }
                tf = lightItalicTf;
                break;
            case SEMIBOLD:
                if (semiboldTf == null) {
                    semiboldTf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
                }
                tf = semiboldTf;
                break;
            case SEMIBOLD_ITALIC:
                if (semiboldItalicTf == null) {
                    semiboldItalicTf = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-SemiboldItalic.ttf");
                }
                tf = semiboldItalicTf;
                break;
            case BOLD:
                if (boldTf == null) {
                    boldTf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
                }
                tf = boldTf;
                break;
            case BOLD_ITALIC:
                if (boldItalicTf == null) {
                    boldItalicTf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-BoldItalic.ttf");
                }
                tf = boldItalicTf;
                break;
            // Reached only by a Font constant with no case above; it falls back to the semibold
            // italic face and shares its cache field.
            default:
                if (semiboldItalicTf == null) {
                    semiboldItalicTf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-SemiboldItalic.ttf");
                }
                tf = semiboldItalicTf;
                break;
        }
        return tf;
    }
}
