/*
 * setUpStorage has to run before folder() or write is used, since both resolve through the public
 * directory it sets. write makes any missing parent folders before saving.
 */
package zallelin.manualcam;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/** Sets the host's storage up like a phone's and writes the photos that a test works on. */
final class Photos {

    /**
     * Nests Pictures under the external storage root, as on a phone, and drops the FileProvider roots
     * that an earlier test cached.
     */
    static void setUpStorage() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Reached by reflection since the field is private and static; if the library renames it,
        // this throws NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Pictures/<folder_name>, where the app keeps its photos. */
    static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.folder_name));
    }

    /** Writes a one-colour picture as a PNG. */
    static File write(File file, int width, int height, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality of 100, so pixels read back exactly; files
            // named .jpg still hold PNG data.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
