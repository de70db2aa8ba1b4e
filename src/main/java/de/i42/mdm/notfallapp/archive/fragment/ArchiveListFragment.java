/*
 * Lists stored archives, one row per archive that holds photos, and opens the tapped archive in an
 * ArchiveFragment. Folders without photos are deleted while the rows are loaded.
 */
package de.i42.mdm.notfallapp.archive.fragment;

import android.text.format.DateFormat;
import android.text.format.DateUtils;

import de.i42.mdm.notfallapp.archive.R;
import de.i42.mdm.notfallapp.archive.model.ArchiveBundle;
import de.i42.mdm.notfallapp.archive.model.ArchiveList;
import de.i42.mdm.notfallapp.core.event.ShowFragmentNavigationEvent;
import de.i42.mdm.notfallapp.core.ui.list.DefaultListFragment;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ArchiveListFragment extends DefaultListFragment {

    @Override
    public List<Item> loadItems() {

        List<ArchiveList> archiveLists = ArchiveBundle.getInstance(getActivity()).getArchiveLists();

        List<Item> items = new LinkedList<>();
        for(ArchiveList archiveList : archiveLists){

            int archivListItemCount = archiveList.size();

            if(archivListItemCount > 0) {
                String id = archiveList.getFolder().getName();
                // Folder names are epoch milliseconds, as ArchiveFragment creates them; a name
                // that is not a decimal number makes Long.valueOf throw.
                long miliSeconds = Long.valueOf(archiveList.getFolder().getName());

                String header = DateUtils.formatDateTime(getActivity(), miliSeconds, DateUtils.FORMAT_SHOW_YEAR);
                // The template's %1% becomes the photo count, so 4 photos put "4" in the text.
                String text = getString(R.string.archiv_text).replace("%1%", String.valueOf(archivListItemCount));

                // A synced archive shows its sync time instead: %1% gets the sync date and %2% the
                // time of the same moment in the device's time format.
                if(archiveList.isSynced()) {

                    header = DateUtils.formatDateTime(getActivity(), archiveList.getSyncDateTime().getTime(), DateUtils.FORMAT_SHOW_YEAR);
                    String timeText = DateFormat.getTimeFormat(getActivity()).format(archiveList.getSyncDateTime());

                    text = getString(R.string.archiv_text_submited).replace("%1%", header).replace("%2%", timeText);
                }

                Item item = new Item();
                item.header = header;
                item.text = text;
                item.hightlight = "";
                item.id = id;

                items.add(item);

            }else{
                // Archives without photos are removed on load; File.delete removes a directory
                // only when it is empty.
                archiveList.getFolder().delete();
            }
        }
        return items;
    }

    @Override
    public void onItemClicked(Item item) {
        // The archive is rebuilt from the folder name kept in item.id; passing this fragment as
        // parent lets a later upload post a data-changed event for this list.
        ArchiveList archiveList = new ArchiveList(item.id, getActivity());

        ArchiveFragment archiveFragment = new ArchiveFragment();
        archiveFragment.setParentListFragment(this);
        archiveFragment.setArchiveList(archiveList);
        EventBus.getDefault().post(new ShowFragmentNavigationEvent(archiveFragment));
    }


}
