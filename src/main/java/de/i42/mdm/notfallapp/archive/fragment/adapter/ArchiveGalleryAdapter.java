package de.i42.mdm.notfallapp.archive.fragment.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import de.i42.mdm.notfallapp.archive.R;
import de.i42.mdm.notfallapp.archive.event.ReloadGalleryArchiveEvent;
import de.i42.mdm.notfallapp.core.util.Navigation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * An ArchiveGalleryAdapter object contains a list of images. With this adapter the images can be displayed in a gallery view.
 * The ArchiveGalleryAdapter is a {@link android.support.v4.view.PagerAdapter} and will be displayed in a {@link android.support.v4.view.ViewPager}.
 */
public class ArchiveGalleryAdapter extends PagerAdapter {
	/**
	 * context is used for inflation, resources and navigation, so it must stay the hosting
	 * activity while pages exist.
	 */
	private FragmentActivity context;
	private ArrayList<String> imageStrings;
	private File photoFile;

	/**
	 * The constructor
	 *
	 * @param context      is the {@link Context} to access the resources or to use convenient things
	 * @param imageStrings is a list of strings which are a path to a file or image
	 */
	public ArchiveGalleryAdapter(final FragmentActivity context, final ArrayList<String> imageStrings) {

		this.context = context;
		this.imageStrings = imageStrings;

	}

	@Override
	public int getCount() {

		return imageStrings.size();

	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {

		// The pager matches pages by the view returned from instantiateItem, so only that exact
		// view instance counts.
		return view == object;

	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.item_archiv_gallery, container, false);

		// position indexes imageStrings directly and must be below getCount().
		photoFile = new File(imageStrings.get(position));

		// insert image
		ImageView imageView = view.findViewById(R.id.item_archiv_gallery_image);
		FileInputStream fileInputStream = null;

		try {
			fileInputStream = new FileInputStream(photoFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
		imageView.setImageBitmap(bitmap);
		if (fileInputStream != null) {
			try {
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// button delete this file
		Button button = view.findViewById(R.id.item_archiv_gallery_button);

		// add view to the pageContainer
		container.addView(view);

		// Deleting asks for confirmation first; the cancel button closes the dialog without
		// changes.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.archiv_file_delete_title)).setMessage(context.getResources().getString(R.string.archiv_file_delete_msg)).setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// delete image
						File file = new File(imageStrings.get(position));
						file.delete();
						// The list is the one passed to the constructor, so the caller's list
						// shrinks as well.
						imageStrings.remove(position);

						// remove this container
						destroyItem(container, position, view);
						// Together with getItemPosition returning POSITION_NONE, this makes the
						// pager rebuild every page against the shortened list.
						notifyDataSetChanged();

						// if no image has left close the gallery
						if (getCount() == 0) {
							// Reached only after the last image is deleted: the gallery fragment
							// is popped and subscribers are told to reload the archive.
							Navigation.popTopMostFragment(context);

							// reload list
							EventBus.getDefault().post(new ReloadGalleryArchiveEvent());
						}
					}
				}).setNegativeButton(context.getResources().getString(R.string.cancel), null).show();
			}
		});

		return view;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((View) object);

	}

	@Override
	public int getItemPosition(Object object) {

		// Every page is reported as gone, so notifyDataSetChanged re-creates all pages rather than
		// keeping ones with shifted positions.
		return POSITION_NONE;

	}
}
