package de.i42.mdm.notfallapp.archive.model;

import android.content.Context;

import de.i42.mdm.notfallapp.archive.util.ArchiveHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * An ArchiveBundle object contains lists of images.
 */
public class ArchiveBundle {

	/**
	 * Created on first use; the application context of the first call is kept, and contexts from
	 * later calls are ignored.
	 */
	private static ArchiveBundle ourInstance;
	Context context;
	File archiveRoot;
	File[] subfolders;

	/**
	 * Returns the archive bundle instance.
	 *
	 * @param context is the {@link Context} to access resources
	 */
	public static ArchiveBundle getInstance(Context context) {

		if (ourInstance == null) {
			ourInstance = new ArchiveBundle(context);
		}

		return ourInstance;
	}

	/**
	 * The constructor
	 *
	 * @param context is the {@link Context} to access resources
	 */
	private ArchiveBundle(Context context) {

		this.context = context.getApplicationContext();
		this.archiveRoot = ArchiveHelper.getArchivFolder(context);

		loadSubfolders();

	}

	/**
	 * Loads the sub folders.
	 */
	private void loadSubfolders() {

		// Only directories count as lists; loose files in the archive root are ignored.
		this.subfolders = archiveRoot.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});

	}

	/**
	 * Returns all lists as {@link ArchiveList}.
	 *
	 * @return {@link List}<{@link ArchiveList}>
	 */
	public List<ArchiveList> getArchiveLists() {

		// Folders are re-read on every call so lists added or removed on disk since construction
		// are seen.
		this.loadSubfolders();
		List<ArchiveList> archiveLists = new ArrayList<>();

		for (File subfolder : this.subfolders) {
			archiveLists.add(new ArchiveList(subfolder, context));
		}

		return archiveLists;

	}

	/**
	 * Checks if this bundle contains any subfolders (lists).
	 *
	 * @return true if this bundle contains any lists
	 */
	public boolean hasSubfolders() {
		this.loadSubfolders();

		return subfolders.length > 0;

	}

	/**
	 * Deletes empty folders (lists) from this bundle. Empty lists are lists without any files.
	 */
	public void deleteEmptyFolders() {
		this.loadSubfolders();

		for (File folder : this.subfolders) {
			// Any entry, including a non-image file, keeps the folder; only folders with no
			// entries at all are deleted.
			if (folder.list().length == 0) {
				folder.delete();
			}
		}

		// Re-read so subfolders no longer holds the deleted folders.
		this.loadSubfolders();

	}

}
