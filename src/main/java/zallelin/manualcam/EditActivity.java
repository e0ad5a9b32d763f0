/*
 * Opens one photo in a full-screen editor, runs it through four chained GPU filters (brightness,
 * contrast, saturation, hue), lets the user crop it with UCrop, and saves the filtered result as a
 * JPEG under the public Pictures folder. The photo comes from FileManager at the index given by
 * the "pos" extra, or from a Uri restored after recreation. Four toggle buttons choose which
 * filter the single seek bar drives, and each filter keeps its own progress value, which is saved
 * and reapplied across recreation. Saving runs in SaveTask off the main thread. On a successful
 * save, the listener registers the file with FileManager and MediaStore, sets RESULT_OK and closes
 * the screen.
 */
package zallelin.manualcam;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import zallelin.manualcam.utils.FileManager;
import zallelin.manualcam.utils.GPUImageFilterTools;
import zallelin.manualcam.utils.NVApplication;

public class EditActivity extends AppCompatActivity
{
    /**
     * Index into FileManager's photo list, read from the "pos" extra and defaulting to 0.
     */
    private int position;
    private GPUImageView img;

    /**
     * These are raw seek bar positions, not filter parameters. Each FilterAdjuster turns them into
     * filter values. The defaults equal the reset values each filter button sets, so a fresh
     * screen starts at the reset point.
     */
    private int brightnessProgress = 50;
    private int contrastProgress = 25;
    private int saturationProgress = 50;
    private int hueProgress = 0;

    /**
     * Progress that the refresh button puts back for the currently selected filter. Each filter
     * button sets it when clicked.
     */
    private int resetValue;
    private Bitmap originalBitmap;
    /**
     * Uri of the picture being edited. After a successful crop it points at the crop output, and
     * it survives recreation, so a cropped image is reloaded instead of the original file.
     */
    private Uri sourceUri;
    /**
     * One group that holds the four filters in application order. Every new GPUImageView gets this
     * same instance, so current adjustments carry over when the bitmap is replaced.
     */
    private GPUImageFilterGroup mFilter;

    private int screenWidth;
    private int screenHeight;
    /**
     * Reads the display size in pixels. setBitmap sizes the image view from these fields, so this
     * must run before the first bitmap is shown.
     */
    public void initScreenSize()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private GPUImageFilterTools.FilterAdjuster brightnessFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster contrastFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster saturationFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster hueFilterAdjuster;

    /**
     * Saved across recreation so that onCreate can click the same button again.
     */
    private int selectedButtonTag = 0;   //0:bright; 1:contrast; 2:saturation; 3:hue

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // These keys must match the ones read back in onCreate.
        outState.putInt("brightnessProgress", brightnessProgress);
        outState.putInt("contrastProgress", contrastProgress);
        outState.putInt("saturationProgress", saturationProgress);
        outState.putInt("hueProgress", hueProgress);
        outState.putInt("selectedButtonTag", selectedButtonTag);
        // Nothing is stored while the Uri is null. The restore then reads null, and initListeners
        // rebuilds the Uri from the file at position.
        if (sourceUri != null)
            outState.putParcelable("sourceUri", sourceUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);

        position = 0;
        if (getIntent() != null && getIntent().getExtras() != null)
            position = getIntent().getIntExtra("pos", 0);

        //init from onSaveInstanceState
        if (savedInstanceState != null)
        {
            brightnessProgress = savedInstanceState.getInt("brightnessProgress", brightnessProgress);
            contrastProgress = savedInstanceState.getInt("contrastProgress", contrastProgress);
            saturationProgress = savedInstanceState.getInt("saturationProgress", saturationProgress);
            hueProgress = savedInstanceState.getInt("hueProgress", hueProgress);
            selectedButtonTag = savedInstanceState.getInt("selectedButtonTag", selectedButtonTag);
            sourceUri = savedInstanceState.getParcelable("sourceUri");
        }

        // Order matters: initListeners decodes and shows the bitmap. setBitmap needs the screen
        // size, layRoot from connectViews and mFilter built below, and the button listeners need
        // the views.
        initScreenSize();
        connectViews();

        //init filter objects
        GPUImageBrightnessFilter brightnessFilter = new GPUImageBrightnessFilter();
        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter(1f);
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        GPUImageHueFilter hueFilter = new GPUImageHueFilter(0);
        brightnessFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(brightnessFilter);
        contrastFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(contrastFilter);
        saturationFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(saturationFilter);
        hueFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(hueFilter);

        // Filters in the group are applied in list order: brightness, then contrast, saturation
        // and hue.
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(brightnessFilter);
        filters.add(contrastFilter);
        filters.add(saturationFilter);
        filters.add(hueFilter);
        mFilter = new GPUImageFilterGroup(filters);

        initListeners();

        // The clicks below restore the selection and move the bar to the stored progress. The seek
        // bar listener is not attached yet, so those setProgress calls adjust nothing. That is why
        // all four restored values are applied explicitly afterwards.
        if (savedInstanceState != null)
        {
            switch (selectedButtonTag)
            {
                case 0: btnBrightness.performClick();   break;
                case 1: btnContrast.performClick();     break;
                case 2: btnSaturation.performClick();   break;
                case 3: btnHue.performClick();          break;
            }

            brightnessFilterAdjuster.adjust(brightnessProgress);
            contrastFilterAdjuster.adjust(contrastProgress);
            saturationFilterAdjuster.adjust(saturationProgress);
            hueFilterAdjuster.adjust(hueProgress);
            if (img != null)
                img.requestRender();
        }
        else btnBrightness.performClick();

        // The filter is picked by which button is selected, not by selectedButtonTag. Every button
        // handler sets its selection before calling setProgress, so a switch-triggered callback
        // re-applies that filter's own stored value. onProgressChanged fires only when the
        // progress actually changes.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Storing progress per filter lets a later switch back restore the bar, and lets
                // onSaveInstanceState keep it.
                if (btnBrightness.isSelected())
                {
                    brightnessFilterAdjuster.adjust(progress);
                    brightnessProgress = progress;
                }
                else if (btnContrast.isSelected())
                {
                    contrastFilterAdjuster.adjust(progress);
                    contrastProgress = progress;
                }
                else if (btnSaturation.isSelected())
                {
                    saturationFilterAdjuster.adjust(progress);
                    saturationProgress = progress;
                }
                else if (btnHue.isSelected())
                {
                    hueFilterAdjuster.adjust(progress);
                    hueProgress = progress;
                }

                // Adjusting a filter changes only its parameters; the view redraws after this
                // render request.
                if (img != null)
                    img.requestRender();
            }
        });

        //request an ad to be shown
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    /**
     * The back button and a finished save both end here, so each of these paths sends the ad
     * broadcast before closing.
     */
    @Override
    public void onBackPressed()
    {
        //request an ad to be shown
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        super.onBackPressed();
    }

    private View layProgress;
    private RelativeLayout layRoot;
    private TextView btnBrightness, btnContrast, btnSaturation, btnHue, btnCrop;
    private SeekBar seekBar;

    /**
     * Must run before initListeners, which attaches handlers to these fields and adds the image
     * view to layRoot.
     */
    private void connectViews()
    {
        btnBrightness = findViewById(R.id.btnBrightness);
        btnContrast = findViewById(R.id.btnContrast);
        btnSaturation = findViewById(R.id.btnSaturation);
        btnHue = findViewById(R.id.btnHue);
        btnCrop = findViewById(R.id.btnCrop);
        seekBar = findViewById(R.id.seekBar);
        layRoot = findViewById(R.id.layRoot);
        layProgress = findViewById(R.id.layProgress);
    }

    private void initListeners()
    {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The name comes from the current time to the second, in the yyyyMMdd_HHmmss
                // pattern.
                final String textName = new SimpleDateFormat( "yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
                // Rotation 0 means SaveTask writes the filtered bitmap as rendered, with no extra
                // transform.
                saveToPictures(EditActivity.this.getString(R.string.folder_name), textName, 0, new GPUImageView.OnPictureSavedListener()
                {
                    @Override
                    public void onPictureSaved(Uri uri)
                    {
                        // SaveTask builds this Uri with Uri.fromFile, so getPath returns the plain
                        // filesystem path.
                        File f = new File(uri.getPath());
                        FileManager.getInstance().addPhoto(f);

                        try
                        {
                            ContentValues image = new ContentValues();
                            image.put(MediaStore.Images.Media.TITLE, EditActivity.this.getString(R.string.app_name));
                            image.put(MediaStore.Images.Media.DESCRIPTION, EditActivity.this.getString(R.string.app_name));
                            image.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                            // The bucket is the photo's folder: its id is the hash of the lower-cased folder path.
                            image.put(MediaStore.Images.ImageColumns.BUCKET_ID, f.getParentFile().toString().toLowerCase(Locale.US).hashCode());
                            image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, f.getParentFile().getName().toLowerCase(Locale.US));
                            // The "_data" column holds the absolute file path of the image row.
                            image.put("_data", f.getAbsolutePath());

                            // A failed insert is only logged. The file is still on disk and
                            // already added to FileManager, and the result is still RESULT_OK.
                            EditActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Setting the result before onBackPressed makes the caller receive
                        // RESULT_OK when this activity finishes.
                        EditActivity.this.setResult(RESULT_OK);
                        EditActivity.this.onBackPressed();
                    }
                });
            }
        });

        findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // setProgress triggers onProgressChanged, which applies the reset value to the
                // selected filter. If the bar is already there, nothing fires.
                seekBar.setProgress(resetValue);
            }
        });

        //show bitmap
        if (sourceUri == null)
            sourceUri = FileProvider.getUriForFile(this, "zallelin.manualcam.provider", new File(FileManager.getInstance().getPath(position)));

        // On a fresh start sourceUri was just built from the FileManager path at position, through
        // the app's FileProvider. After recreation it is the restored Uri, possibly a crop result.
        // An IOException is only logged and no image view is created.
        try
        {
            originalBitmap = decodeUri(sourceUri);
            setBitmap(originalBitmap);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Selection is set before setProgress because onProgressChanged routes the value by
        // isSelected(). The other three buttons follow the same pattern with their own reset
        // value, progress field and tag.
        btnBrightness.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnBrightness.setSelected(true);
                btnContrast.setSelected(false);
                btnSaturation.setSelected(false);
                btnHue.setSelected(false);
                resetValue = 50;
                seekBar.setProgress(brightnessProgress);
                selectedButtonTag = 0;
            }
        });

        btnContrast.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnBrightness.setSelected(false);
                btnContrast.setSelected(true);
                btnSaturation.setSelected(false);
                btnHue.setSelected(false);
                resetValue = 25;
                seekBar.setProgress(contrastProgress);
                selectedButtonTag = 1;
            }
        });

        btnSaturation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnBrightness.setSelected(false);
                btnContrast.setSelected(false);
                btnSaturation.setSelected(true);
                btnHue.setSelected(false);
                resetValue = 50;
                seekBar.setProgress(saturationProgress);
                selectedButtonTag = 2;
            }
        });

        btnHue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnBrightness.setSelected(false);
                btnContrast.setSelected(false);
                btnSaturation.setSelected(false);
                btnHue.setSelected(true);
                resetValue = 0;
                seekBar.setProgress(hueProgress);
                selectedButtonTag = 3;
            }
        });

        btnCrop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The crop target is a fixed file in the external storage root, so each crop
                // replaces the previous result.
                Uri destinationUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp00_avatar.jpg"));
                UCrop.Options options = new UCrop.Options();
                options.setActiveWidgetColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
                options.setToolbarColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
                options.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));

                // UCrop opens its own activity for a result, which comes back in onActivityResult
                // with UCrop.REQUEST_CROP.
                UCrop.of(sourceUri, destinationUri)
                        .withOptions(options)
                        .start(EditActivity.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed crop leaves the current image and sourceUri unchanged.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == UCrop.REQUEST_CROP)
            {
                Uri resUri = UCrop.getOutput(data);
                try
                {
                    originalBitmap = decodeUri(resUri);
                    setBitmap(originalBitmap);
                    // sourceUri moves to the crop output only after decoding succeeds. Later crops
                    // and recreation then start from the cropped image.
                    sourceUri = resUri;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes at full resolution with no options. The stream is closed by try-with-resources.
     * decodeStream returns null for undecodable data, and setBitmap ignores a null bitmap.
     */
    private Bitmap decodeUri(Uri selectedImage) throws IOException
    {
        try (InputStream imageStream = getContentResolver().openInputStream(selectedImage))
        {
            return BitmapFactory.decodeStream(imageStream, null, null);
        }
    }

    private void setBitmap(Bitmap newBmp)
    {
        if (newBmp == null)
            return;

        // Fits the image to the screen's short side and centres it along the long side. The
        // halving cancels out in the ratio. For example, on a 1080x1920 portrait screen with a
        // 4000x3000 bitmap: imgW=2000, imgH=1500, scale=0.54, fh=810 and fy=(1920-810)/2=555.
        float imgW = newBmp.getWidth()/2;
        float imgH = newBmp.getHeight()/2;
        float fx = 0;
        float fy = 0;
        float fw = screenWidth;
        float fh = screenHeight;
        // In landscape, for example 1920x1080 with a 3000x4000 bitmap: imgH=2000, scale=0.54,
        // fw=810 and fx=555. If the scaled width exceeds the screen, fx is clamped to 0 and the
        // view runs past the right edge.
        if (screenWidth > screenHeight) //landscape screen
        {
            float scale = screenHeight/imgH;
            fw = scale * imgW;
            fx = (screenWidth - fw)/2;
            if (fx < 0) fx = 0;
            fh = screenHeight;
        }
        else
        {
            float scale = screenWidth/imgW;
            fh = scale * imgH;
            fy = (screenHeight - fh)/2;
            // A picture taller than the screen ratio, such as 1000x4000 on 1080x1920, gives
            // fh=4320. fy would be negative, so it is pinned to the top and the view extends below
            // the screen.
            if (fy < 0) fy = 0;
            fw = screenWidth;
        }

        // Only one GPUImageView is kept in layRoot. It is added at index 0 so it draws beneath the
        // buttons and the progress overlay.
        if (img != null)
            layRoot.removeView(img);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)fw, (int)fh);
        img = new GPUImageView(this);
        layRoot.addView(img, 0, lp);
        img.setX(fx);
        img.setY(fy);

        img.setImage(newBmp);
        // Reusing the shared group keeps the current slider adjustments on the new bitmap.
        img.setFilter(mFilter);
    }

    /**
     * The progress overlay stays visible until SaveTask's onPostExecute hides it on the main
     * thread.
     */
    public void saveToPictures(String folderName, String fileName, int rotation, GPUImageView.OnPictureSavedListener listener)
    {
        layProgress.setVisibility(View.VISIBLE);
        new SaveTask(folderName, fileName, rotation, listener).execute();
    }

    /**
     * Inner class so it can reach img, layProgress and the activity for the toast.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveTask extends AsyncTask<Void, Void, Void>
    {
        private final String mFolderName;
        private final String mFileName;
        private final int mWidth;
        private final int mHeight;
        private final int mRotation;
        private final GPUImageView.OnPictureSavedListener mListener;
        /**
         * Created in the constructor, which runs on the calling main thread. It therefore posts
         * the listener back to the main thread from doInBackground.
         */
        private final Handler mHandler;
        /**
         * Set on the background thread and read in onPostExecute. AsyncTask makes the background
         * thread's writes visible to onPostExecute.
         */
        private boolean mFailed;

        SaveTask(String folderName, String fileName, int rotation, GPUImageView.OnPictureSavedListener listener)
        {
            this(folderName, fileName, 0, 0, rotation, listener);
        }

        SaveTask(String folderName, String fileName, int width, int height, int rotation, GPUImageView.OnPictureSavedListener listener)
        {
            mFolderName = folderName;
            mFileName = fileName;
            mWidth = width;
            mHeight = height;
            mRotation = rotation;
            mListener = listener;
            mHandler = new Handler();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                // Renders the current bitmap through the whole filter group off-screen. Any
                // exception here or in the rotation marks the save as failed.
                Bitmap result = img.getGPUImage().getBitmapWithFilterApplied();
                if (mRotation != 0)
                {
                    Matrix tMatrix = new Matrix();
                    tMatrix.postRotate(mRotation);
                    // Rotates about the origin through the matrix. createBitmap returns a bitmap
                    // sized to the rotated bounds, and the true argument turns on filtering while
                    // resampling.
                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), tMatrix, true);
                }

                saveImage(mFolderName, mFileName, result);
            }
            catch (Exception e)
            {
                mFailed = true;
                e.printStackTrace();
            }

            return null;
        }

        private void saveImage(String folderName, String fileName, Bitmap image)
        {
            // The target is Pictures/<folderName>/<fileName>. If mkdirs cannot create the folder,
            // opening the stream throws FileNotFoundException, which is caught below as an
            // IOException.
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            final File file = new File(path, folderName + "/" + fileName);

            try
            {
                file.getParentFile().mkdirs();
                boolean written;
                try (FileOutputStream out = new FileOutputStream(file))
                {
                    // JPEG at quality 100. compress returns false when nothing was written, and
                    // that is turned into an IOException so it takes the same failure path.
                    written = image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                if (!written)
                    throw new IOException("JPEG not written: " + file);

                // The listener runs only after a successful write. On failure the activity stays
                // open, onPostExecute hides the progress overlay and tells the user.
                if (mListener != null)
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mListener.onPictureSaved(Uri.fromFile(file));
                        }
                    });
            }
            catch (IOException e)
            {
                mFailed = true;
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground, whether or not the save succeeded. The
            // toast appears only when mFailed was set.
            layProgress.setVisibility(View.GONE);
            if (mFailed)
                Toast.makeText(EditActivity.this, R.string.save_failed, Toast.LENGTH_LONG).show();
        }
    }
}
