package de.i42.mdm.notfallapp.core.ui.list;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import de.i42.mdm.notfallapp.core.R;
import de.i42.mdm.notfallapp.core.ui.Button;

/**
 * List whose adapter comes from the subclass. While the adapter is empty, refreshUI shows an
 * empty view instead of the list: the subclass's image and text and a button that calls
 * onButtonClicked.
 */
public abstract class CustomizableListFragment extends ListFragment {

    View emptyView;

    public abstract Drawable getDrawableImage();

    public abstract String getText();

    public abstract String getButtonTitle();

    public abstract void onButtonClicked();

    /**
     * Called once the list view exists; the adapter is set on the list.
     */
    public abstract ListAdapter getAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.core_customizable_list, container, false);
        emptyView = view.findViewById(R.id.core_customizable_list_empty_view);

        ((ImageView) view.findViewById(R.id.core_customizable_list_empty_image)).setImageDrawable(getDrawableImage());
        ((TextView) view.findViewById(R.id.core_customizable_list_empty_text)).setText(getText());
        Button button = (Button) view.findViewById(R.id.core_customizable_list_empty_button);
        button.setText(getButtonTitle());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(getAdapter());
    }

    /**
     * Shows the empty view while the adapter is empty, the list otherwise.
     */
    public void refreshUI() {
        ListAdapter adapter = getListAdapter();
        if (adapter == null || adapter.isEmpty()) {
            getListView().setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
        }
    }
}
