/*
 * Shows the news tab: when a news URL is stored in preferences it renders that page in a WebView,
 * otherwise it shows a fallback layout with an infos button. Pressing that button posts a
 * ShowFragmentNavigationEvent on the default EventBus so a subscriber can swap in the
 * selected-countries screen.
 */
package de.i42.mdm.notfallapp.mdm.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.i42.countryinfo.fragment.SelectedCountiresFragment;
import de.i42.mdm.notfallapp.core.event.ShowFragmentNavigationEvent;
import de.i42.mdm.notfallapp.core.ui.ButtonMain;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.mdm.notfallapp.mdm.R;
import de.i42.mdm.notfallapp.mdm.util.MDMConfig;

import org.greenrobot.eventbus.EventBus;

public class NewsFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only in the fallback branch of onCreateView and stays null while the web page is shown.
     */
    ButtonMain buttonInfos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The preference key comes from MDMConfig, and the null default is what selects the
        // fallback layout below.
        String url = Preferences.get(MDMConfig.getInstance(getContext()).getPrefNewsUri(), null, this.getContext());

        if (url != null) {
            View view = inflater.inflate(R.layout.fragment_news_web, container, false);
            WebView web = (WebView) view.findViewById(R.id.fragment_news_web_view);
            WebSettings webSettings = web.getSettings();
            // JavaScript and DOM storage are switched on before loadUrl, so they are already
            // active for the first load.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            web.loadUrl(url);
            return view;
        } else {
            View view = inflater.inflate(R.layout.fragment_news, container, false);

            // without a news url, show the infos button
            buttonInfos = (ButtonMain) view.findViewById(R.id.fragment_news_button_infos);

            buttonInfos.setOnClickListener(this);

            return view;
        }

    }

    @Override
    public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Only the infos button has this listener registered, so other views never reach this
        // check.
        if (v.equals(buttonInfos)) {
            infosButtonClicked();
        }
    }

    private void infosButtonClicked() {
        Log.d("MDM", "infos button clicked");

        EventBus.getDefault().post(new ShowFragmentNavigationEvent(new SelectedCountiresFragment()));
    }

}
