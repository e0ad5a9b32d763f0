/*
 * Checks two custom widgets. NKTextView takes a cached asset font named by its ttfName attribute,
 * and FlingRecView's fling is compared with a plain RecyclerView's at speeds around the minimum
 * fling velocity.
 */
package zallelin.manualcam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zallelin.manualcam.utils.Typefaces;
import zallelin.manualcam.widgets.FlingRecView;
import zallelin.manualcam.widgets.NKTextView;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void nkTextViewDrawsInTheNamedAssetFont() {
        // Inflated without a parent, only to read the typefaces its mode buttons get.
        View layout = LayoutInflater.from(context).inflate(R.layout.activity_edit, null);
        TextView button = layout.findViewById(R.id.btnBrightness);
        assertNotNull(button.getTypeface());
        // Cached: every view gets the one typeface.
        assertSame(button.getTypeface(), ((TextView) layout.findViewById(R.id.btnHue)).getTypeface());
        assertSame(button.getTypeface(), Typefaces.get(context, "DejaVuSansMono-Bold.ttf"));

        // A null name gives no typeface rather than throwing.
        assertNull(Typefaces.get(context, null));
        NKTextView missing = new NKTextView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.ttfName, "missing.ttf").build());
        // No typeface: the paint draws in the default font.
        assertNull(missing.getTypeface());
    }

    private static boolean flings(RecyclerView view, int velocity) {
        // RecyclerView.fling returns false without a layout manager; the vertical
        // LinearLayoutManager makes the y velocity count.
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        return view.fling(0, velocity);
    }

    @Test
    public void flingRecViewFlingsAtHalfTheVelocity() {
        // 1.5 times the minimum: a plain view flings, while half of it, 0.75 times, is under the
        // minimum; doubled, half is 1.5 times again.
        int velocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 3 / 2;
        assertTrue(flings(new RecyclerView(context), velocity));
        assertFalse(flings(new FlingRecView(context), velocity));
        assertTrue(flings(new FlingRecView(context), 2 * velocity));
    }
}
