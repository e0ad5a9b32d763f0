/*
 * TextView that reads a font file name from its ttfName XML attribute and applies the cached
 * typeface from Typefaces when it is constructed.
 */
package zallelin.manualcam.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import zallelin.manualcam.R;
import zallelin.manualcam.utils.Typefaces;

public class NKTextView extends AppCompatTextView {

    String ttfName;

    public NKTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = null;
        try {
            arr = getContext().obtainStyledAttributes(
                    attrs, R.styleable.NKTextView);
            // A missing attribute yields null.
            ttfName = arr.getString(R.styleable.NKTextView_ttfName);
        } finally {
            // Recycling in finally releases the TypedArray even if reading the attribute throws.
            if (arr != null)
                arr.recycle();
        }
        init();
    }

    private void init() {
        // A null, empty or unloadable name passes null here.
        setTypeface(Typefaces.get(this.getContext(), ttfName));
    }
}
