/*
 * Inflates the static fragment_page_welcome layout as one onboarding page, with no listeners or
 * state, returning it unattached because the fragment manager adds it to the container.
 */
package de.i42.mdm.notfallapp.onboarding.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.i42.mdm.notfallapp.onboarding.R;

public class PageWelcomeFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page_welcome, container, false);

        return rootView;
    }
}
