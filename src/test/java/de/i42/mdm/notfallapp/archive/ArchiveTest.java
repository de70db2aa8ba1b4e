/*
 * Drives the archive tab of MainActivity under Robolectric, with the stub backend the base class
 * starts. Each photo is simulated by answering the camera intent with a small bitmap. Each test
 * then checks the archive folders on disk, the tab's views and what the backend received. The
 * upload test also registers this instance on the default EventBus to gather ApiProgressEvent
 * values. The base class drops the default EventBus before each test, so that registration does
 * not reach the next test. The private helpers open the tab, take a photo, list the archive
 * folders and flatten list rows to text.
 */
package de.i42.mdm.notfallapp.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import de.i42.libapi.event.ApiProgressEvent;
import de.i42.mdm.notfallapp.AppTestCase;
import de.i42.mdm.notfallapp.archive.model.ArchiveList;
import de.i42.mdm.notfallapp.archive.util.ArchiveHelper;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Navigation;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.mdm.notfallapp.mdm.activity.MainActivity;
import stub.backend.StubBackend;

/**
 * The archive tab of the main screen: photos from the camera, sending them to the server, the list of
 * saved archives and the gallery.
 */
public class ArchiveTest extends AppTestCase {

    /**
     * Filled by onProgress and read by the test after waitFor; the copy-on-write list lets the
     * test iterate it while subscriber calls may still add to it.
     */
    private final List<Float> progress = new CopyOnWriteArrayList<>();

    /**
     * Only called once the test has registered this instance (the upload test); without a thread
     * mode EventBus calls it on the thread that posts the event.
     */
    @Subscribe
    public void onProgress(ApiProgressEvent event) {
        progress.add(event.getProgress());
    }

    /**
     * Walks one photo from the permission request through storage on disk, the offline dialog and
     * the upload with its progress.
     */
    @Test
    public void photoIsStoredAndSentToTheServer() throws Exception {
        MainActivity activity = openArchiveTab();

        // without the storage permission the tap only asks for it
        activity.findViewById(R.id.archiv_image).performClick();
        // The first tap only records a permission request, and Robolectric starts the
        // request-permissions activity for it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // getNextStartedActivity consumes the queue, so null here means the tap started nothing
        // else, in particular no camera.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With both permissions granted, the next tap on the camera button opens the camera
        // instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Bitmap thumbnail = takePhoto(activity, Color.RED);

        // Only directories count, so one folder is one archive: the first photo creates exactly
        // one, holding one file.
        File[] folders = archiveFolders();
        assertEquals(1, folders.length);
        File[] photos = folders[0].listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(photos[0].toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file holds encoded image data and
        // not raw bitmap bytes.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals("1", ((TextView) activity.findViewById(R.id.archiv_photo_number)).getText().toString());
        ImageView photo = activity.findViewById(R.id.archiv_photo);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // assertSame: the preview shows the very bitmap from the camera result, not a copy loaded
        // from the file.
        assertSame(thumbnail, ((BitmapDrawable) photo.getDrawable()).getBitmap());
        TextView button = activity.findViewById(R.id.archiv_button);
        // Once the archive holds a photo, the button label switches from opening the archive list
        // to sending.
        assertEquals(activity.getString(R.string.archiv_send), button.getText().toString());

        // offline: the dialog, nothing is sent
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        button.performClick();
        // Lets the dialog that the click posts appear before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_internet_connection_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The offline tap sent no request at all to the backend.
        assertTrue(backend.getRequests().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Registers the device at the stub backend first; this also sends requests, so the request
        // list is no longer empty from here on.
        activate("geraet-archiv");
        // Registered only now, so the collected progress comes from events posted after the device
        // was activated.
        EventBus.getDefault().register(this);
        button.performClick();
        // A second ArchiveList opened by the same folder name, used to read the archive's synced
        // state and zip path.
        final ArchiveList archive = new ArchiveList(folders[0].getName(), activity);
        final ProgressBar bar = activity.findViewById(R.id.archiv_progressbar);
        // synced first, then the bar is hidden on the UI thread
        waitFor(() -> archive.isSynced() && bar.getVisibility() == View.GONE);

        // the server has the zip, which holds the photo
        List<StubBackend.UploadedFile> uploads = backend.getUploads();
        assertEquals(1, uploads.size());
        // The uploaded bytes are exactly those of the zip file the archive keeps at its zip path.
        assertArrayEquals(Files.readAllBytes(new File(archive.getZipFilePath()).toPath()), uploads.get(0).bytes);
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(uploads.get(0).bytes));
        ZipEntry entry = zip.getNextEntry();
        // The zip's first entry carries the photo file's name and exactly its JPEG bytes.
        assertEquals(photos[0].getName(), entry.getName());
        assertArrayEquals(jpeg, zip.readAllBytes());
        // progress rises to 100 and the bar shows it
        assertTrue(progress.size() > 1);
        // Each value is at least the one before it, so the reported progress never goes back.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
        // The last reported value is 100, within 0.001.
        assertEquals(100f, progress.get(progress.size() - 1), 0.001f);
        // The progress bar still holds the final value after it is hidden.
        assertEquals(100, bar.getProgress());
        // The send button is shown again after the upload.
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    /**
     * Two archives are prepared on disk before the tab opens: one unsent, named 1500000000000, and
     * one sent. The list must show both under a header row.
     */
    @Test
    public void archiveListShowsSavedArchivesAndOpensOne() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // The folder name is a millisecond timestamp, and the unsent row shows that day formatted
        // as its date.
        new ArchiveList("1500000000000", app).addBitmap(bitmap);
        ArchiveList synced = new ArchiveList("1600000000000", app);
        synced.addBitmap(bitmap);
        // Marks the archive as sent and records the sync time that the "Gesendet am" row shows.
        synced.setSynced();

        MainActivity activity = openArchiveTab();
        TextView button = activity.findViewById(R.id.archiv_button);
        // The current archive has no photo, so the button offers the archive list instead of
        // sending.
        assertEquals(activity.getString(R.string.archiv), button.getText().toString());
        button.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // After the click, the list is the top-most fragment of the activity.
        ListView list = ((ListFragment) Navigation.getTopMostFragment(activity)).getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's views are flattened to one "a|b|c" string by texts.
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        String created = DateUtils.formatDateTime(activity, 1500000000000L, DateUtils.FORMAT_SHOW_YEAR);
        String sentDay = DateUtils.formatDateTime(activity, synced.getSyncDateTime().getTime(), DateUtils.FORMAT_SHOW_YEAR);
        String sentTime = DateFormat.getTimeFormat(activity).format(synced.getSyncDateTime());
        // The header row comes first; the two archive rows are matched with contains, since their
        // order is not asserted.
        assertEquals(3, rows.size());
        assertEquals(activity.getString(R.string.archiv), rows.get(0));
        // Unsent row: creation day, photo count, then an empty text, which leaves the trailing
        // "|". The sent row starts with the sync day and says when it was sent.
        assertTrue(rows.toString(), rows.contains(created + "|1 Fotos|"));
        assertTrue(rows.toString(), rows.contains(sentDay + "|Gesendet am " + sentDay + " um " + sentTime + "|"));

        // a tap opens that archive: its count and send button
        int position = rows.indexOf(created + "|1 Fotos|");
        // The id passed equals the position, so the click refers to that row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) activity.findViewById(R.id.archiv_photo_number)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.archiv_photo).getVisibility());
        assertEquals(activity.getString(R.string.archiv_send),
                ((TextView) activity.findViewById(R.id.archiv_button)).getText().toString());
    }

    /**
     * Two photos in one archive, browsed in the gallery. One delete is cancelled, the rest are
     * confirmed, until the archive is empty.
     */
    @Test
    public void galleryShowsPhotosAndDeletesThemAfterConfirming() throws Exception {
        MainActivity activity = openArchiveTab();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        takePhoto(activity, Color.RED);
        // takePhoto waits for the next millisecond, so the two photo files get different names and
        // both stay in the same archive.
        takePhoto(activity, Color.BLUE);
        File folder = archiveFolders()[0];
        assertEquals(2, folder.listFiles().length);

        // Tapping the preview opens the gallery pager.
        activity.findViewById(R.id.archiv_photo).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.archivGalleryPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Both pages have been created as views, so page 0 can be read directly.
        assertEquals(2, pager.getChildCount());
        ImageView page = pager.getChildAt(0).findViewById(R.id.item_archiv_gallery_image);
        assertTrue(page.getDrawable() instanceof BitmapDrawable);

        // cancelling keeps the photo, confirming deletes it
        pager.getChildAt(0).findViewById(R.id.item_archiv_gallery_button).performClick();
        // The negative button cancels: both files stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, folder.listFiles().length);
        pager.getChildAt(0).findViewById(R.id.item_archiv_gallery_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.archiv_file_delete_msg), shadowOf(dialog).getMessage().toString());
        // The positive button deletes the photo; the idle lets the pager update its count.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, folder.listFiles().length);
        assertEquals(1, pager.getAdapter().getCount());

        // the last photo: the gallery closes, the empty archive is gone and the next photo starts a new one
        pager.getChildAt(0).findViewById(R.id.item_archiv_gallery_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Deleting the last photo removes the archive folder itself.
        assertEquals(0, archiveFolders().length);
        // The photo counter is hidden once no photo is left.
        assertEquals(View.GONE, activity.findViewById(R.id.archiv_photo_number).getVisibility());
        takePhoto(activity, Color.GREEN);
        // The next photo creates a new folder, and its counter starts again at 1.
        assertEquals(1, archiveFolders()[0].listFiles().length);
        assertEquals("1", ((TextView) activity.findViewById(R.id.archiv_photo_number)).getText().toString());
    }

    /**
     * setup() runs the activity's lifecycle up to resumed; the click on the view with this id
     * selects the archive tab, and the idle runs what it posts.
     */
    private MainActivity openArchiveTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.drawable.item_tabbar_archive).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Taps the camera button and answers as the camera does: a small picture under "data". The
     * photo files are named after the millisecond, so the next photo waits for the next one.
     */
    private Bitmap takePhoto(Activity activity, int color) throws Exception {
        // With the permissions granted, the tap starts ACTION_IMAGE_CAPTURE for a result, which is
        // taken from the queue next.
        activity.findViewById(R.id.archiv_image).performClick();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(color);
        // Delivers the result to the activity with the thumbnail under "data", as the camera's
        // answer.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        // Waits until the clock has passed the millisecond of this result; waitFor also idles the
        // main looper meanwhile.
        final long taken = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() > taken);
        return thumbnail;
    }

    /**
     * Lists only the directories in the archive folder, so files lying next to them are not
     * counted as archives.
     */
    private File[] archiveFolders() {
        return ArchiveHelper.getArchivFolder(app).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
    }


    /**
     * The texts of the view's text views, joined with "|".
     */
    private static String texts(View view) {
        // A leaf TextView gives its own text; any other view must be a ViewGroup, or the cast
        // below fails.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Depth first, with a "|" before every child but the first, so an empty text keeps its
            // slot: "date", "1 Fotos", "" gives "date|1 Fotos|".
            texts.append(i > 0 ? "|" : "").append(texts(group.getChildAt(i)));
        }
        return texts.toString();
    }
}
