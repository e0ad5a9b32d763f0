/*
 * Drives the photo editor through Robolectric and reads back the filtered bitmap its GPUImageView
 * shows, so each adjustment can be checked by pixel values. setUp writes two one-colour PNGs,
 * rescans them into the shared FileManager and counts SHOW_AD broadcasts. Each test then opens the
 * editor at a list position and works its buttons, seek bar, crop, save, back or recreation.
 */
package zallelin.manualcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import zallelin.manualcam.utils.FileManager;
import zallelin.manualcam.utils.NVApplication;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * A mid colour with room on both sides, so brightening, contrast, greying and a hue turn each
     * move it measurably.
     */
    private static final int SOURCE = Color.rgb(150, 100, 50);
    /**
     * Same order as the defaults 50, 25, 50, 0 in resetReturnsEachModeToItsDefault.
     */
    private static final int[] MODES = {R.id.btnBrightness, R.id.btnContrast, R.id.btnSaturation, R.id.btnHue};

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Counts SHOW_AD broadcasts seen by the receiver that setUp registers.
     */
    private int ads;
    private File tall;

    @Before
    public void setUp() throws Exception {
        Photos.setUpStorage();
        // The newer name comes first in the photo list.
        Photos.write(new File(Photos.folder(), "20260101_120000.png"), 200, 100, SOURCE);
        // Position 0 is therefore this 100x200 photo and position 1 the 200x100 one.
        tall = Photos.write(new File(Photos.folder(), "20260102_120000.png"), 100, 200, SOURCE);
        FileManager.getInstance().addPhoto(null);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ads++;
            }
        }, new IntentFilter(NVApplication.SHOW_AD));
    }

    private static ActivityController<EditActivity> launch(Intent intent) {
        return Robolectric.buildActivity(EditActivity.class, intent).setup();
    }

    private EditActivity open(int pos) {
        return launch(new Intent(app, EditActivity.class).putExtra("pos", pos)).get();
    }

    private static GPUImageView imageView(Activity activity) {
        // Relies on the editor keeping its GPUImageView as the first child of layRoot.
        return (GPUImageView) ((RelativeLayout) activity.findViewById(R.id.layRoot)).getChildAt(0);
    }

    private static Bitmap shown(Activity activity) {
        // The view shows its filtered render as a BitmapDrawable, so this is the adjusted picture,
        // not the file.
        return ((BitmapDrawable) imageView(activity).getDrawable()).getBitmap();
    }

    private static int shownPixel(Activity activity) {
        return shown(activity).getPixel(0, 0);
    }

    private static SeekBar seekBar(Activity activity) {
        return activity.findViewById(R.id.seekBar);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static int sum(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    @Test
    public void opensThePhotoAtPosScreenFittedWithBrightnessSelected() {
        EditActivity activity = open(1);
        GPUImageView view = imageView(activity);
        assertEquals(200, shown(activity).getWidth());
        // Fresh filters leave the picture as it is.
        assertEquals(SOURCE, shownPixel(activity));
        // 200x100 on the 320x470 portrait screen: full width, centred.
        assertEquals(320, view.getLayoutParams().width);
        // 320 / 200 scales by 1.6, giving 160 high; (470 - 160) / 2 = 155 puts it in the middle.
        assertEquals(160, view.getLayoutParams().height);
        assertEquals(155f, view.getY(), 0f);
        assertTrue(activity.findViewById(R.id.btnBrightness).isSelected());
        assertEquals(50, seekBar(activity).getProgress());
        // Opening the editor sends one SHOW_AD.
        assertEquals(1, ads);

        // Without extras the editor opens the first photo.
        assertEquals(100, shown(launch(new Intent(app, EditActivity.class)).get()).getWidth());
    }

    @Test
    public void choosingAModeSelectsItAloneAndRestoresItsProgress() {
        EditActivity activity = open(0);
        click(activity, R.id.btnContrast);
        for (int id : MODES)
            assertEquals(id == R.id.btnContrast, activity.findViewById(id).isSelected());
        // Contrast's default 25 maps to 0 + 4 * 25 / 100 = 1, which keeps each channel as it is.
        assertEquals(25, seekBar(activity).getProgress());
        seekBar(activity).setProgress(80);
        click(activity, R.id.btnHue);
        assertEquals(0, seekBar(activity).getProgress());
        click(activity, R.id.btnContrast);
        // Each mode keeps its own progress across switches.
        assertEquals(80, seekBar(activity).getProgress());
    }

    @Test
    public void movingTheBarChangesThePictureOfTheSelectedMode() {
        EditActivity activity = open(0);
        // Brightness 80 maps to -1 + 2 * 0.8 = 0.6, added to every channel.
        seekBar(activity).setProgress(80);
        assertTrue(sum(shownPixel(activity)) > sum(SOURCE));
        // Back to 50, brightness 0, so the later checks see only the next mode's change.
        seekBar(activity).setProgress(50);

        click(activity, R.id.btnContrast);
        seekBar(activity).setProgress(80);
        int contrasted = shownPixel(activity);
        // 80 maps to contrast 3.2: red 150/255 becomes (0.588 - 0.5) * 3.2 + 0.5 = 0.78, about
        // 200, while blue 50/255 falls below 0 and is clamped.
        assertTrue(Color.red(contrasted) > 150 && Color.blue(contrasted) < 50);
        seekBar(activity).setProgress(25);

        click(activity, R.id.btnSaturation);
        // Saturation 0 leaves only the luminance, so all three channels match.
        seekBar(activity).setProgress(0);
        int grey = shownPixel(activity);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        seekBar(activity).setProgress(50);
        // With every mode at its default the picture must come back exactly, rounding included.
        assertEquals(SOURCE, shownPixel(activity));

        click(activity, R.id.btnHue);
        // 25 maps to 360 * 25 / 100 = 90 degrees, so the pixel's HSV hue has to move by more than
        // half that.
        seekBar(activity).setProgress(25);
        float[] source = new float[3];
        float[] turned = new float[3];
        Color.colorToHSV(SOURCE, source);
        Color.colorToHSV(shownPixel(activity), turned);
        assertTrue(Math.abs(turned[0] - source[0]) > 45);
    }

    @Test
    public void resetReturnsEachModeToItsDefault() {
        EditActivity activity = open(0);
        int[] defaults = {50, 25, 50, 0};
        for (int i = 0; i < MODES.length; i++) {
            click(activity, MODES[i]);
            // 77 is off every default: brightness 0.54, contrast 3.08, saturation 1.54, hue 277.2
            // degrees.
            seekBar(activity).setProgress(77);
            assertNotEquals(SOURCE, shownPixel(activity));
            // Once the loop has passed every mode, each is back at its default and the picture
            // equals SOURCE again.
            click(activity, R.id.btnRefresh);
            assertEquals(defaults[i], seekBar(activity).getProgress());
        }
        assertEquals(SOURCE, shownPixel(activity));
    }

    /** Starts the crop screen, answers it with RESULT_OK and the given output and returns its intent. */
    private static Intent crop(Activity activity, Uri output) {
        click(activity, R.id.btnCrop);
        // Takes the intent the click started, so the test can answer it without running UCrop.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // Runs work the editor posted to the main thread while handling the result.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void cropStartsUCropAndItsResultBecomesTheAdjustedSource() throws Exception {
        EditActivity activity = open(0);
        seekBar(activity).setProgress(80);
        int brightened = shownPixel(activity);
        // The file the editor names as UCrop's output, in the external storage root.
        File destination = new File(Environment.getExternalStorageDirectory(), "tmp00_avatar.jpg");
        // The editor hands UCrop the photo at position 0 through this FileProvider authority.
        Uri original = FileProvider.getUriForFile(app, "zallelin.manualcam.provider", tall);

        // A missing output keeps the shown picture and the source.
        Intent started = crop(activity, Uri.fromFile(new File(destination.getParent(), "missing.jpg")));
        assertEquals(UCropActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(original, started.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(Uri.fromFile(destination), started.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));
        assertEquals(100, shown(activity).getWidth());

        Photos.write(destination, 40, 30, SOURCE);
        // The failed crop left the source as it was, so UCrop gets the original again.
        assertEquals(original, crop(activity, Uri.fromFile(destination)).getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(40, shown(activity).getWidth());
        // Brightness 80 stays set and is applied to the cropped one-colour source, so the pixel
        // matches the earlier one.
        assertEquals(brightened, shownPixel(activity));
        // After a successful crop the next crop starts from the cropped file.
        assertEquals(Uri.fromFile(destination), crop(activity, Uri.fromFile(destination)).getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    }

    @Test
    public void saveWritesTheAdjustedFullSizePictureAndCloses() throws Exception {
        // The 200x100 photo, so a full-size save can be told apart from the 320x160 screen size.
        EditActivity activity = open(1);
        // Brightness 70 maps to +0.4, about 102 per channel.
        seekBar(activity).setProgress(70);
        View progress = activity.findViewById(R.id.layProgress);
        click(activity, R.id.btnSave);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Waits up to about 10 seconds, idling the main looper each round so work posted back to
        // it runs and can hide the progress.
        for (int i = 0; i < 1000 && progress.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, progress.getVisibility());

        // Newest first, so the saved photo is at position 0.
        File saved = new File(FileManager.getInstance().getPath(0));
        assertEquals(Photos.folder(), saved.getParentFile());
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(200, picture.getWidth());
        assertEquals(100, picture.getHeight());
        // About +306 on SOURCE's sum of 300; the margin of 100 allows for JPEG loss.
        assertTrue(sum(picture.getPixel(100, 50)) > sum(SOURCE) + 100);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // One SHOW_AD from opening, one from saving.
        assertEquals(2, ads);
    }

    @Test
    public void backSendsShowAdAndCloses() {
        EditActivity activity = open(0);
        click(activity, R.id.btnBack);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ads);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsProgressesModeAndCroppedSource() throws Exception {
        // No pos extra, so the 100x200 photo at position 0.
        ActivityController<EditActivity> controller = launch(new Intent(app, EditActivity.class));
        File destination = Photos.write(new File(Environment.getExternalStorageDirectory(), "tmp00_avatar.jpg"), 40, 30, SOURCE);
        crop(controller.get(), Uri.fromFile(destination));
        click(controller.get(), R.id.btnContrast);
        seekBar(controller.get()).setProgress(60);
        click(controller.get(), R.id.btnHue);
        seekBar(controller.get()).setProgress(30);
        // SOURCE after contrast 2.4 and a 108 degree hue turn, both applied to the cropped source.
        int adjusted = shownPixel(controller.get());

        controller.recreate();
        EditActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.btnHue).isSelected());
        assertEquals(30, seekBar(activity).getProgress());
        assertEquals(40, shown(activity).getWidth());
        assertEquals(adjusted, shownPixel(activity));
        click(activity, R.id.btnContrast);
        // Contrast's 60 survived too, though it was not the selected mode.
        assertEquals(60, seekBar(activity).getProgress());
    }

    @Test
    public void recreationWithAnUnreadablePhotoKeepsTheEditorOpen() {
        // Newest name, so position 0, but no file exists there to decode.
        FileManager.getInstance().addPhoto(new File(Photos.folder(), "20260103_120000.jpg"));
        ActivityController<EditActivity> controller = launch(new Intent(app, EditActivity.class));
        seekBar(controller.get()).setProgress(70);
        controller.recreate();
        assertEquals(70, seekBar(controller.get()).getProgress());
    }
}
