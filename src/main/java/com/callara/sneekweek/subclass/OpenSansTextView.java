package com.callara.sneekweek.subclass;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.callara.sneekweek.R;

/**
 * Custom class for applying the Open Sans font to a TextView when the class is used. The TextView can have a different style
 * based on a font style index. This integer is set through the XML attributes.
 */
@SuppressWarnings("ALL")
public class OpenSansTextView extends TextView {

    private Context context;

    public OpenSansTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.OpenSansTextView,
                0, 0);
        // Missing attribute gives 0, which maps to Light below.
        int font = a.getInteger(R.styleable.OpenSansTextView_font, 0);
        a.recycle();
        init(font);
    }

    public OpenSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.OpenSansTextView,
                0, 0);
        int font = a.getInteger(R.styleable.OpenSansTextView_font, 0);
        a.recycle();
        init(font);
    }

    public OpenSansTextView(Context context) {
        super(context);
        // Code-created views get style 0, Light.
        init(0);
    }

    /**
     * Init method for setting the typeface, with the font style index for making the typeface.
     *
     * @param fontIndex the font style index
     */
    public void init(int fontIndex) {
        Typeface tf;
        // Indexes match OpenSansButton: 0 Light, 1 Light Italic, 2 Semibold, 3 Semibold Italic, 4
        // Regular, 5 Italic, 6 Bold, 7 Bold Italic.
        switch (fontIndex) {
            case 0:
                tf = TypefaceSingleton.getInstance().getTypeface(getContext(), TypefaceSingleton.Font.LIGHT);
                break;
            case 1:
                tf = TypefaceSingleton.getInstance().getTypeface(getContext(), TypefaceSingleton.Font.LIGHT_ITALIC);
                break;
            case 2:
                tf = TypefaceSingleton.getInstance().getTypeface(getContext(), TypefaceSingleton.Font.SEMIBOLD);
                break;
            case 3:
                tf = TypefaceSingleton.getInstance().getTypeface(getContext(), TypefaceSingleton.Font.SEMIBOLD_ITALIC);
                break;
            case 4:
                tf = TypefaceSingleton.getInstance().getTypeface(getContext(), TypefaceSingleton.Font.REGULAR);
                break;
            case 5:
                tf = TypefaceSingleton.getInstance().getTypeface(getContext(), TypefaceSingleton.Font.ITALIC);
                break;
            case 6:
                tf = TypefaceSingleton.getInstance().getTypeface(getContext(), TypefaceSingleton.Font.BOLD);
                break;
            case 7:
                tf = TypefaceSingleton.getInstance().getTypeface(getContext(), TypefaceSingleton.Font.BOLD_ITALIC);
                break;
            default:
                // Any other index falls back to Semibold Italic, the same as OpenSansButton.
                tf = TypefaceSingleton.getInstance().getTypeface(getContext(), TypefaceSingleton.Font.SEMIBOLD_ITALIC);
                break;
        }
        setTypeface(tf, Typeface.NORMAL);
    }
}
