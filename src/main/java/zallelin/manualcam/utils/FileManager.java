/*
 * Keeps one shared list of absolute paths to the files in a named folder under the public Pictures
 * directory. initPhotosPaths fills the list, and later captures are inserted at the front. Callers
 * read entries by index, with index 0 as the newest. deleteFile removes only the list entry and
 * raises a public flag.
 */
package zallelin.manualcam.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import zallelin.manualcam.R;

public class FileManager {

    private static FileManager inst;

    private ArrayList<String> arrFiles;

    public boolean fileDeleted = false;

    /**
     * Creates the shared instance on the first call.
     */
    public static FileManager getInstance() {
        if (inst == null) {
            inst = new FileManager();
        }
        return inst;
    }

    public FileManager() {
        arrFiles = new ArrayList<>();
    }

    public void initPhotosPaths() {
        arrFiles.clear();

        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), NVApplication.getContext().getString(R.string.folder_name));
        // A folder that did not exist has no files yet, so the list stays empty.
        if (!folder.exists()) {
            folder.mkdirs();
            return;
        }

        File[] files = folder.listFiles();
        if (files != null) {
            for (File photo : files) {
                arrFiles.add(photo.getAbsolutePath());
            }
        }

        // Newest files first
        Collections.sort(arrFiles, Collections.reverseOrder());
    }

    public void addPhoto(File photo) {
        if (photo == null) {
            initPhotosPaths();
            return;
        }
        // A path that is already listed is skipped, so adding the same photo again keeps a single
        // entry.
        if (!arrFiles.contains(photo.toString())) {
            arrFiles.add(0, photo.toString());
        }
    }

    public void addVideo(File photo) {
        if (photo == null) {
            initPhotosPaths();
            return;
        }
        arrFiles.add(0, photo.getAbsolutePath());
    }

    public void deleteFile(int pos) {
        fileDeleted = true;
        arrFiles.remove(pos);
    }

    public String getNewPhotoUri() {
        return getUriForPosition(0);
    }

    public String getUriForPosition(int pos) {
        // Adds a file URI prefix to the stored path and returns null when the list is empty.
        return arrFiles.isEmpty() ? null : "file:///" + arrFiles.get(pos);
    }

    public String getPath(int pos) {
        // Returns null both for an empty list and for an index past the end.
        return arrFiles.isEmpty() ? null : arrFiles.size() <= pos ? null : arrFiles.get(pos);
    }

    public int getFilesCount() {
        return arrFiles.size();

    }
}
