/*
 * RecyclerView whose flings start at half the detected velocity on both axes, which shortens
 * momentum scrolling.
 */
package zallelin.manualcam.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FlingRecView extends RecyclerView {

    public FlingRecView(Context context) {
        super(context);
    }

    public FlingRecView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingRecView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The compound assignment truncates back to int, so 1501 becomes 750 and -1501 becomes
        // -750.
        velocityX *= 0.5f; // desired multiplier
        velocityY *= 0.5f; // desired multiplier
        return super.fling(velocityX, velocityY);
    }
}
