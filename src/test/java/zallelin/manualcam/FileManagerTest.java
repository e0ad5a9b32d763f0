/*
 * Exercises FileManager on a real folder: the scan makes the folder and lists its photos newest
 * first. The test then adds, deduplicates, deletes and rescans entries, and expects null for
 * positions past the end.
 */
package zallelin.manualcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import zallelin.manualcam.utils.FileManager;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    /**
     * A fresh instance per test, apart from the shared getInstance one.
     */
    private final FileManager files = new FileManager();

    @Before
    public void setUp() throws Exception {
        Photos.setUpStorage();
    }

    @Test
    public void scanMakesAnAbsentFolderAndListsNothing() {
        assertFalse(Photos.folder().exists());
        files.initPhotosPaths();
        assertTrue(Photos.folder().isDirectory());
        assertEquals(0, files.getFilesCount());
        assertNull(files.getPath(0));
        assertNull(files.getNewPhotoUri());
    }

    @Test
    public void keepsThePhotosNewestFirst() throws Exception {
        File older = new File(Photos.folder(), "20260101_120000.jpg");
        File newer = new File(Photos.folder(), "20260102_120000.jpg");
        // Empty files do: the listing is checked only by name and order.
        assertTrue(Photos.folder().mkdirs() && older.createNewFile() && newer.createNewFile());
        files.initPhotosPaths();
        assertEquals(newer.getPath(), files.getPath(0));
        assertEquals(older.getPath(), files.getPath(1));
        assertNull(files.getPath(2));
        assertEquals("file:///" + older.getPath(), files.getUriForPosition(1));

        File added = new File(Photos.folder(), "20260103_120000.jpg");
        files.addPhoto(added);
        // Adding a path already listed leaves the count at 3.
        files.addPhoto(newer);
        assertEquals(3, files.getFilesCount());
        assertEquals("file:///" + added.getPath(), files.getNewPhotoUri());

        File video = new File(Photos.folder(), "20260104_120000.mp4");
        // A video is listed too, and goes in front.
        files.addVideo(video);
        assertEquals(video.getPath(), files.getPath(0));

        // Position 1 is now the added photo; removing it moves newer up.
        files.deleteFile(1);
        assertTrue(files.fileDeleted);
        assertEquals(newer.getPath(), files.getPath(1));

        // A null photo rescans the folder.
        files.addPhoto(null);
        assertEquals(2, files.getFilesCount());
        assertEquals(newer.getPath(), files.getPath(0));
    }
}
