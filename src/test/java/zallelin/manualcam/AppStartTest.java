/*
 * Checks, in one run, what the app sets up when Robolectric creates it: NVApplication keeps the
 * application as its context, the photo folder exists and the image loader is ready. It also
 * checks that an activity's resume and pause switch the visible flag on and off.
 */
package zallelin.manualcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import zallelin.manualcam.utils.FileManager;
import zallelin.manualcam.utils.NVApplication;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void onCreateSetsUpTheAppAndTracksVisibleActivities() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, NVApplication.getContext());
        // The scan made the absent photo folder.
        assertTrue(Photos.folder().isDirectory());

        ImageView view = new ImageView(app);
        // Nothing loads from an empty address, so the view ends up with the loader's ic_def
        // drawable.
        ImageLoader.getInstance().displayImage("", view);
        assertEquals(R.drawable.ic_def, shadowOf(view.getDrawable()).getCreatedFromResId());

        Photos.setUpStorage();
        Photos.write(new File(Photos.folder(), "20260101_120000.png"), 20, 10, Color.GRAY);
        // A null photo rescans the folder, so the editor built next finds the photo just written.
        FileManager.getInstance().addPhoto(null);
        // setup takes the editor through create, start and resume.
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class).setup();
        assertTrue(NVApplication.isAnyActivityVisible());
        controller.pause();
        assertFalse(NVApplication.isAnyActivityVisible());
    }
}
