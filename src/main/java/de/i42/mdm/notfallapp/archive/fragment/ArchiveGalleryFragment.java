/*
 * Pager over the photos of one archive, with a dot indicator below it. The archive must be set
 * through setArchiveList before the view is created, because onCreateView reads its files right
 * away.
 */
package de.i42.mdm.notfallapp.archive.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.i42.mdm.notfallapp.archive.R;
import de.i42.mdm.notfallapp.archive.fragment.adapter.ArchiveGalleryAdapter;
import de.i42.mdm.notfallapp.archive.model.ArchiveList;
import de.i42.mdm.notfallapp.core.ui.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;

public class ArchiveGalleryFragment extends Fragment {
    private ViewPager pager;
    private PagerAdapter pageAdapter;
    private ArchiveList archiveList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_archive_gallery, container, false);

        // Pages follow the order returned by getFiles, with one absolute path per page; an archive
        // with no files gives an empty pager.
        ArrayList<String> images= new ArrayList<String>();
        for(File file : archiveList.getFiles()){
            images.add(file.getAbsolutePath());
        }

        pager = (ViewPager) rootView.findViewById(R.id.archivGalleryPager);
        pageAdapter = new ArchiveGalleryAdapter(getActivity(), images);

        pager.setAdapter(pageAdapter);
        // Binding the indicator to the pager ties its dots to the pager's pages.
        CirclePageIndicator mIndicator = (CirclePageIndicator) rootView.findViewById(R.id.archivGalleryIndicator);
        mIndicator.setViewPager(pager);

        return rootView;
    }

    /**
     * This must be called before the fragment's view is created; the list is read again only if
     * the view is recreated.
     */
    public void setArchiveList(ArchiveList archiveList) {
        this.archiveList = archiveList;
    }
}
