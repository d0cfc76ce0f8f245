/*
 * A text view that loads a font from the app's assets when inflated from XML. The font path comes
 * from the first TextViewPlus styleable attribute. The code-only constructor keeps the default
 * typeface.
 */
package ir.solranor.app.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import ir.solranor.app.android.R;

public class TextViewPlus extends AppCompatTextView {
    private static final String TAG = "TextView";

    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        // Reads index 0 of the TextViewPlus styleable as the asset path. A missing font or one
        // that fails to load is logged and the default typeface is kept.
        String customFont = a.getString(0);
        setCustomFont(ctx, customFont);
        // Recycled only after the value is read, because a TypedArray must not be used after
        // recycle.
        a.recycle();
    }

    /**
     * Returns true once the typeface is applied, and false if loading it threw, leaving the
     * current typeface in place.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }

        setTypeface(tf);
        return true;
    }
}
