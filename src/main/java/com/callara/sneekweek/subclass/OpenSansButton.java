package com.callara.sneekweek.subclass;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.callara.sneekweek.R;

/**
 * Class that applies the Open Sans font to a button when used. Buttons have different styles to choose from, based on
 * the id's below:
 * 0 = Light
 * 1 = Light Italic
 * 2 = Semibold
 * 3 = Semibold Italic
 * 4 = Regular
 * 5 = Italic
 * 6 = Bold
 * 7 = Bold Italic
 */
public class OpenSansButton extends Button {

    public OpenSansButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reuses the OpenSansTextView styleable, so buttons take the same font attribute as text
        // views.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.OpenSansTextView,
                0, 0);
        // Index 0 is the first attribute of the OpenSansTextView styleable; 0 (Light) when it is
        // absent.
        int font = a.getInteger(R.styleable.OpenSansTextView_font, 0);
        a.recycle();
        init(font);
    }

    public OpenSansButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.OpenSansTextView,
                0, 0);
        int font = a.getInteger(R.styleable.OpenSansTextView_font, 0);
        a.recycle();
        init(font);
    }

    public OpenSansButton(Context context) {
        super(context);
        // Without attributes the default style 0, Light, is used.
        init(0);
    }

    /**
     * Init method, with the font style index, to create a typeface object.
     *
     * @param fontIndex the font style index
     */
    public void init(int fontIndex) {
        // Unlike OpenSansTextView, this loads a fresh Typeface from assets for every button
        // instead of using TypefaceSingleton.
        Typeface tf;
        switch (fontIndex) {
            case 0: tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Light.ttf"); break;
            case 1: tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-LightItalic.ttf"); break;
            case 2: tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Semibold.ttf"); break;
            case 3: tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-SemiboldItalic.ttf"); break;
            case 4: tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"); break;
            case 5: tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Italic.ttf"); break;
            case 6: tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Bold.ttf"); break;
            case 7: tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-BoldItalic.ttf"); break;
            // Values outside 0 to 7 fall back to Semibold Italic.
            default: tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-SemiboldItalic.ttf"); break;
        }
        // Style 0 is normal; the weight comes from the font file itself.
        setTypeface(tf, Typeface.NORMAL);
    }
}
