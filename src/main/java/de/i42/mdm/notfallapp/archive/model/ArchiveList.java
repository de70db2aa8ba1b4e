package de.i42.mdm.notfallapp.archive.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Log;

import de.i42.mdm.notfallapp.archive.util.ArchiveHelper;
import de.i42.mdm.notfallapp.core.util.ZipHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * An ArchiveList object contains a list of {@link Bitmap} images.
 */
public class ArchiveList {

	/**
	 * This is the filename to identify that this ArchiveList is synced.
	 */
	private static final String SYNCED_FILE_NAME = ".synced";

	Context context;

	File root;
	File currentFolder;
	List<File> files;

	/**
	 * The constructor that creates a new {@link ArchiveList} object in a folder named after the current time.
	 *
	 * @param context is the {@link Context} to access resources
	 */
	public ArchiveList(Context context) {

		this.context = context;
		// The folder is named after the current time in milliseconds; two lists created in the
		// same millisecond share one folder, because setup reuses a folder with that name.
		this.setup(String.valueOf(System.currentTimeMillis()));

	}

	/**
	 * The constructor
	 *
	 * @param folderName is a folder name
	 * @param context    is the {@link Context} to access resources
	 */
	public ArchiveList(String folderName, Context context) {

		this.context = context;
		this.setup(folderName);

	}

	/**
	 * The constructor for an existing folder. It assumes that the folder exists already and searches its files for this {@link ArchiveList} object.
	 *
	 * @param folder  is a {@link File} object. The folder must exist.
	 * @param context is the {@link Context} to access resources
	 */
	public ArchiveList(File folder, Context context) {

		this.context = context;
		// root is set only by the constructors that go through setup, and getZipFilePath depends
		// on it.
		this.currentFolder = folder;

		loadFiles();

	}

	/**
	 * Creates a new folder in the archive root that corresponds to a list. If an error happens while creating the folder, a log entry will be done.
	 *
	 * @param folderName the parameter is a string that is the folder name.
	 */
	private void setup(String folderName) {

		this.root = ArchiveHelper.getArchivFolder(context);

		// An existing folder with the same name is reused and its images loaded, instead of a new
		// folder being created.
		for (File folder : root.listFiles()) {

			String fileName = folder.getName();

			if (fileName.equals(folderName)) {
				currentFolder = folder;
				break;
			}

		}

		// When a new folder is made, files stays unset here; the public getters reload it before
		// use.
		if (currentFolder == null) {

			currentFolder = new File(root.getPath() + File.separator + folderName);

			if (!currentFolder.mkdir()) {
				// On failure only a debug entry is logged, and currentFolder still points at the
				// directory that was not created.
				Log.d("", "Cannot create directory file!");
			}

		} else {
			loadFiles();
		}

	}

	/**
	 * Gets the folder which contains all the images for this array.
	 *
	 * @return the {@link File} object
	 */
	public File getFolder() {
		return currentFolder;
	}

	/**
	 * Fetches all files in this list folder.
	 */
	private void loadFiles() {

		// Arrays.asList gives a fixed-size list; its order is whatever listFiles returns.
		files = Arrays.asList(currentFolder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File file, String s) {
				// Case-sensitive and without a dot check, so ".JPG" files are left out and the
				// ".synced" marker never counts as an image.
				return s.endsWith("jpg");
			}
		}));

	}

	/**
	 * Gets all image files of this list.
	 *
	 * @return {@link List} of {@link File}
	 */
	public List<File> getFiles() {
		loadFiles();
		return files;
	}


	/**
	 * Checks if this list has files.
	 *
	 * @return true when this list has files
	 */
	public boolean hasFiles() {

		loadFiles();

		return (files.size() > 0);

	}

	/**
	 * Gets the last added image. It saves this images as {@link Bitmap}.
	 *
	 * @return {@link Bitmap}
	 */
	public Bitmap getLastPhoto() {

		loadFiles();

		// check if files exists
		if (files.size() > 0) {

			// get last file
			File lastFile = files.get(files.size() - 1);

			// create file input stream
			FileInputStream in = null;
			try {
				in = new FileInputStream(lastFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}

			Bitmap bitmap = BitmapFactory.decodeStream(in);
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		return null;

	}

	/**
	 * Gets the size of images that contains this object.
	 *
	 * @return int
	 */
	public int size() {
		loadFiles();
		return files.size();
	}

	/**
	 * Adds a new image to the current list. It is saved in the folder of this list.
	 *
	 * @param bitmap the parameter is an {@link Bitmap} object that represents the image
	 */
	public void addBitmap(Bitmap bitmap) {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting; the whole image is encoded in memory before it
		// is written.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

		// open the photo

		final File photoFile = new File(this.currentFolder, System.currentTimeMillis() + ".jpg");

		try {

			// A false result, meaning the name already exists, is ignored, and the stream below
			// overwrites that file.
			photoFile.createNewFile();

			FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
			try {
				fileOutputStream.write(stream.toByteArray());
			} finally {
				fileOutputStream.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public String getZipFilePath() {
		// The zip sits beside the list folder in the archive root and is named after it, e.g.
		// folder "abc" gives "abc.zip".
		return root.getAbsolutePath() + File.separator + currentFolder.getName() + ".zip";
	}

	/**
	 * Compress all files in this folder to one zip.
	 *
	 * @throws IOException
	 */
	public void zip() throws IOException {

		this.loadFiles();

		// Only the files matched by loadFiles are packed, so the sync marker is not included.
		ZipHelper.zipFiles(files.toArray(new File[files.size()]), getZipFilePath());

	}

	@NonNull
	private String getSyncFilePath() {
		return this.currentFolder.getPath() + File.separator + SYNCED_FILE_NAME;
	}

	public void setSynced() {
		File file = new File(this.currentFolder, SYNCED_FILE_NAME);

		try {
			// The marker is recreated so its modification time records the latest sync, which
			// getSyncDateTime reads.
			if (file.exists()) {
				// recreate to change time of modification
				file.delete();
			}
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isSynced() {
		File file = new File(this.getSyncFilePath());

		return file.exists();
	}

	public Date getSyncDateTime() {
		File file = new File(this.getSyncFilePath());

		// File.lastModified returns 0 for a missing file, which gives the epoch time, so check
		// isSynced first.
		return new Date(file.lastModified());
	}
}
