/*
 * Screen for building a photo archive and sending it. Camera thumbnails are added to the current
 * ArchiveList, which the left side previews with a photo count; the button either opens the list
 * of archives or, once photos exist, starts an upload. Uploading is a handshake over the EventBus:
 * the fragment posts a query tagged with its own sender object, and a matching answer brings the
 * request that it fills with the zipped archive and sends through Api. Events are received only
 * between onCreateView and onDestroyView, and onResume or a gallery reload event rebuilds the
 * preview.
 */
package de.i42.mdm.notfallapp.archive.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.i42.libapi.Api;
import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;
import de.i42.libapi.event.ApiProgressEvent;
import de.i42.mdm.notfallapp.archive.R;
import de.i42.mdm.notfallapp.archive.api.ArchiveUploadRequest;
import de.i42.mdm.notfallapp.archive.api.ArchiveUploadResponse;
import de.i42.mdm.notfallapp.archive.event.FetchUploadRequestArchiveEvent;
import de.i42.mdm.notfallapp.archive.event.RecevieUploadRequestArchiveEvent;
import de.i42.mdm.notfallapp.archive.event.ReloadGalleryArchiveEvent;
import de.i42.mdm.notfallapp.archive.model.ArchiveBundle;
import de.i42.mdm.notfallapp.archive.model.ArchiveList;
import de.i42.mdm.notfallapp.core.event.DefaultListDataChangedEvent;
import de.i42.mdm.notfallapp.core.event.ShowFragmentNavigationEvent;
import de.i42.mdm.notfallapp.core.util.ConnectivityHelper;
import de.i42.mdm.notfallapp.core.util.DialogHelper;

import java.io.IOException;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This fragment can be used for archiv puposes.
 */

public class ArchiveFragment extends Fragment {

    private static final String BASE_TAG = "Archive_Fragment";

    private ImageView mArchivPhoto;
    private TextView mArchivPhotoNumber;
    private Button mArchivButton;
    private Context context;
    /**
     * Request codes passed to startActivityForResult and requestPermissions; the two values must
     * differ so onActivityResult can tell the results apart.
     */
    private int REQUEST_CAMERA = 0;
    private int REQUEST_WRITE_EXTERNAL_STORAGE = 10;
    /**
     * Store of all archive folders, fetched in onCreateView and used for the button's enabled
     * state and for pruning empty folders.
     */
    private ArchiveBundle mArchiveBundle;
    /**
     * Archive currently being filled or viewed; it is null until the first photo is taken, unless
     * set through setArchiveList.
     */
    private ArchiveList mArchiveList;
    private String permissionExternalStorage = "";

    private ArchiveListFragment mParentListFragment;
    private ProgressBar mProgressBar;

    /**
     * Each fragment instance gets its own object, so only answers to this instance's query pass
     * the identity check in onReceiveUploadRequest.
     */
    Object senderObject = new Object(); //identifies upload request events meant for this fragment

    private final View.OnClickListener archivButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The button's text decides its mode: the archive label opens the list of archives,
            // and any other text, such as the send label set by showLeftSide, starts an upload.
            if(mArchivButton.getText().equals(getResources().getString(R.string.archiv))) {
                ArchiveListFragment archivListFragment = new ArchiveListFragment();
                archivListFragment.setHeaderText(getActivity().getString(R.string.archiv));
                EventBus.getDefault().post(new ShowFragmentNavigationEvent(archivListFragment));
            }else{
                onSendButtonClicked();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        context = getActivity();

        mArchiveBundle = ArchiveBundle.getInstance(getActivity());

        permissionExternalStorage = getResources().getString(R.string.manifest_permission_external_storage);

        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_archive, container, false);

        mArchivPhoto = (ImageView)rootView.findViewById(R.id.archiv_photo);
        mArchivPhotoNumber = (TextView)rootView.findViewById(R.id.archiv_photo_number);
        mProgressBar =  (ProgressBar)rootView.findViewById(R.id.archiv_progressbar);

        final ImageView photoButton = (ImageView) rootView.findViewById(R.id.archiv_image);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission, storage and camera access are both requested and no
                // photo is taken on this tap.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            REQUEST_WRITE_EXTERNAL_STORAGE);
                }else{
                    try {
                        // No output extra is given, so the camera returns only a small thumbnail
                        // in the result's data extra, which onCaptureImageResult reads.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, REQUEST_CAMERA);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity().getApplicationContext(), "yourActivity is not founded", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mArchivButton = (Button)rootView.findViewById(R.id.archiv_button);
        mArchivButton.setVisibility(View.VISIBLE);

        // The style is applied first; the listener is attached only when archives already exist,
        // and setOnClickListener also makes a view clickable.
        setupArchivButtonLayout();

        if(mArchiveBundle.hasSubfolders()){
            mArchivButton.setOnClickListener(archivButtonListener);
        }

        // showLeftSide makes the preview visible; tapping it opens a pager over the current
        // archive's photos.
        mArchivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArchiveGalleryFragment archiveGalleryFragment = new ArchiveGalleryFragment();
                archiveGalleryFragment.setArchiveList(mArchiveList);
                EventBus.getDefault().post(new ShowFragmentNavigationEvent(archiveGalleryFragment));
            }
        });

        // The fragment is registered here and unregistered in onDestroyView, so it receives events
        // only while its view exists.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume reflects photos deleted in the gallery or folders that
        // disappeared while the user was away.
        buildLayout();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that are not RESULT_OK are ignored, so a cancelled capture adds nothing.
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            }else if(requestCode == REQUEST_WRITE_EXTERNAL_STORAGE){
                showCameraActivity();
            }
        }
    }

    /**
     * Prunes empty archive folders, then shows the current archive's count and last photo; when
     * there is no current archive or no photo, the view is left as it is.
     */
    private void buildLayout(){
        if(mArchiveBundle.hasSubfolders()) {
            mArchiveBundle.deleteEmptyFolders();
        }
        // Its last photo deleted, the list's folder is gone: the next photo starts a new archive.
        if(mArchiveList != null && !mArchiveList.getFolder().exists()) {
            mArchiveList = null;
        }
        if(mArchiveList != null) {
            Bitmap lastPhoto = mArchiveList.getLastPhoto();
            if (lastPhoto != null) {
                // For example, an archive holding 3 photos shows "3" beside its last photo and
                // switches the button to send.
                showLeftSide(String.valueOf(mArchiveList.size()), lastPhoto);
            }
        }
    }

    private void showCameraActivity(){

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void onCaptureImageResult(Intent data) {
        // The extra named data holds the camera's thumbnail Bitmap, and this thumbnail is what
        // gets added to the archive.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");

        //create folder for current archive
        if(mArchiveList == null) {
            // The folder is named after the current epoch milliseconds, for example 1500000000000,
            // which ArchiveListFragment parses back as the archive's date.
            Date date = new Date();
            mArchiveList = new ArchiveList(String.valueOf(date.getTime()), getActivity());
        }
        mArchiveList.addBitmap(thumbnail);

        showLeftSide(String.valueOf(mArchiveList.size()), thumbnail);
        // This runs after showLeftSide, so the clickable state it sets overrides the one set by
        // attaching the listener.
        setupArchivButtonLayout();
    }

    private void showLeftSide(String count, Bitmap image){

        mArchivPhotoNumber.setVisibility(View.VISIBLE);
        mArchivPhotoNumber.setText(count);
        mArchivPhoto.setVisibility(View.VISIBLE);
        mArchivPhoto.setImageBitmap(image);
        // From now on the button sends. Its listener is set even if none was set before.
        mArchivButton.setText(getResources().getString(R.string.archiv_send));
        mArchivButton.setOnClickListener(archivButtonListener);
    }

    /**
     * Returns the view to its empty state: preview and count are hidden, and the button goes back
     * to the archive label so a tap opens the list.
     */
    private void resetView(){
        mArchivPhotoNumber.setVisibility(View.GONE);
        mArchivPhoto.setVisibility(View.GONE);
        mArchivButton.setText(R.string.archiv);
        setupArchivButtonLayout();
    }

    /**
     * The enabled look and clickability apply only when at least one archive folder exists;
     * otherwise the button is greyed, half transparent and not clickable.
     */
    private void setupArchivButtonLayout() {

        if(mArchiveBundle.hasSubfolders()){
            mArchivButton.setClickable(true);
            mArchivButton.setTextColor(getResources().getColor(R.color.colorButtonText));
            mArchivButton.setAlpha(1.0f);
            mArchivButton.setBackground(getResources().getDrawable(R.drawable.button_corner));
        }else{
            mArchivButton.setClickable(false);
            mArchivButton.setTextColor(getResources().getColor(R.color.colorGray));
            mArchivButton.setAlpha(0.5f);
            mArchivButton.setBackground(getResources().getDrawable(R.drawable.button_corner_white));
        }
    }

    /**
     * Upload starts in two steps: this method posts a query tagged with senderObject, and the work
     * continues in onReceiveUploadRequest when an answer with the same tag arrives. When offline,
     * only an alert appears.
     */
    public void onSendButtonClicked(){

        if (!ConnectivityHelper.isOnline(getActivity())) {
            //show alert
            showAlertWithTitleAndMessage(getString(R.string.no_internet_connection_title), getString(R.string.no_internet_connection_message));
            return;
        }

        EventBus.getDefault().post(new FetchUploadRequestArchiveEvent(senderObject));
    }

    private void showAlertWithTitleAndMessage(String title, String message){

        // The builder is made on the calling thread, and only showing the dialog is posted to the
        // activity's UI thread.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setNegativeButton("OK", null);

        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                dialog.create().show();
            }
        });
    }


    /**
     * Resetting first clears a preview whose archive may be gone, and buildLayout then shows
     * whatever remains.
     */
    @Subscribe
    public void onReloadGalleryArchiveEvent(ReloadGalleryArchiveEvent event){
        resetView();
        buildLayout();
    }

    @Subscribe
    public void onReceiveUploadRequest(RecevieUploadRequestArchiveEvent event){

        // Answers meant for another fragment instance are ignored.
        if(!event.getSenderObject().equals(senderObject))
            return;

        // Hiding the button blocks a second upload while this one runs; each failure path below
        // shows it again.
        mArchivButton.setVisibility(View.GONE);
        final Activity activity = event.getActivity();

        try {
            // Zipping runs on the thread that delivered the event, before any network work; a
            // failure aborts the upload with an alert.
            mArchiveList.zip();
        } catch (IOException e1) {
            DialogHelper.showAlertWithTitleAndMessage("Can not upload files. Please try again later", e1.getMessage(),  activity);
            mArchivButton.setVisibility(View.VISIBLE);
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);

        //use the upload request delivered with the event
        ArchiveUploadRequest uploadRequest = event.getArchiveUploadRequest();
        // The request receives exactly one path, the zip file just built.
        uploadRequest.setFilePaths(new String[]{mArchiveList.getZipFilePath()});

        Api api = new Api();
        api.upload(uploadRequest, new ArchiveUploadResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse apiResponse) {

                // The archive is marked synced before the event is posted, so a reloaded list can
                // show the sync date. mParentListFragment is null unless setParentListFragment was
                // called.
                mArchiveList.setSynced();


                EventBus.getDefault().post(new DefaultListDataChangedEvent(mParentListFragment));

                // View changes are posted to the activity's UI thread, whichever thread runs this
                // callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        mArchivButton.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onFail(Exception e) {

                DialogHelper.showAlertWithTitleAndMessage("Can not upload files. Please try again later", e.getMessage(),  activity);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        mArchivButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        }));
    }

    @Subscribe
    public void onApiProgressEvent(ApiProgressEvent event){
        // Any API progress event updates the bar, not only events from this fragment's upload; the
        // cast to int drops any fraction.
        mProgressBar.setProgress((int) event.getProgress());
    }

    /**
     * ArchiveListFragment sets this when it opens an archive; after a successful upload it is
     * passed in the data-changed event.
     */
    public void setParentListFragment(ArchiveListFragment archiveListFragment) {
        mParentListFragment = archiveListFragment;
    }

    /**
     * Used to open an existing archive; buildLayout then shows it, or drops it if its folder no
     * longer exists.
     */
    public void setArchiveList(ArchiveList archiveList) {
        mArchiveList = archiveList;
    }
}
