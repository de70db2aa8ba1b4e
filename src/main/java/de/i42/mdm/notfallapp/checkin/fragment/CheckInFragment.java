/*
 * Lets the user mark one of three activities (hotel, office, meeting) with buttons that act as a
 * single-choice toggle. The choice is stored as a preference string under GlobalConfig's check-in
 * key: 1 for hotel, 2 for office, 3 for meeting, 0 for none. onCreateView wires the three click
 * handlers and then restores the stored choice by highlighting its button and setting its flag.
 * Every click goes through changeButtonColor, which both redraws the buttons and writes the new
 * id.
 */
package de.i42.mdm.notfallapp.checkin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import de.i42.mdm.notfallapp.checkin.R;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;

/**
 * Das {@code CheckInFragment} ermöglicht dem Benutzer
 * den Status anzuzeigen. The Optionen für die Tätigkeiten
 * des Benutzers wurden zur Verfügung gestellt.
 */
public class CheckInFragment extends Fragment {

    Button checkinHotelButton;
    Button checkinOfficButton;
    Button checkinMeetingButton;
    /**
     * These three flags mirror which button is highlighted. Each click handler clears the other
     * two flags, so at most one stays true.
     */
    Boolean isCheckHotel = false;
    Boolean isCheckOffic = false;
    Boolean isCheckMeeting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootlayout = (RelativeLayout) inflater.inflate(R.layout.fragment_check_in, container, false);
        GlobalConfig config = GlobalConfig.getInstance(getActivity());


        checkinHotelButton = (Button) rootlayout.findViewById(R.id.checkin_hotel);
        checkinHotelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the other flags first keeps the selection exclusive. For example, with
                // hotel selected, a second hotel tap sets the flag to false and passes NONE, which
                // resets all backgrounds and stores "0".
                isCheckMeeting = false;
                isCheckOffic = false;

                if (isCheckHotel) {
                    isCheckHotel = false;
                    changeButtonColor(ButtonType.NONE);

                } else {
                    changeButtonColor(ButtonType.HOTEL);
                    isCheckHotel = true;
                }
            }
        });
        checkinOfficButton = (Button) rootlayout.findViewById(R.id.checkin_office);
        checkinOfficButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCheckHotel = false;
                isCheckMeeting = false;


                if (isCheckOffic) {
                    isCheckOffic = false;
                    changeButtonColor(ButtonType.NONE);

                } else {
                    isCheckOffic = true;
                    changeButtonColor(ButtonType.OFFICE);
                }
            }
        });
        checkinMeetingButton = (Button) rootlayout.findViewById(R.id.checkin_meeting);
        checkinMeetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCheckHotel = false;
                isCheckOffic = false;


                if (isCheckMeeting) {
                    isCheckMeeting = false;
                    changeButtonColor(ButtonType.NONE);

                } else {
                    isCheckMeeting = true;
                    changeButtonColor(ButtonType.MEETING);
                }
            }
        });

        // A missing preference yields "-1", and a stored "0" means no selection; both fall to the
        // default branch, so no button is highlighted. Restoring only sets the background and flag
        // and does not rewrite the preference.
        switch (Integer.valueOf(Preferences.get(config.getPrefCheckinId(), "-1", getActivity()))) {

            case 1:
                checkinHotelButton.setBackground(getResources().getDrawable(R.drawable.button_select));
                isCheckHotel = true;
                break;
            case 2:
                checkinOfficButton.setBackground(getResources().getDrawable(R.drawable.button_select));
                isCheckOffic = true;
                break;
            case 3:
                checkinMeetingButton.setBackground(getResources().getDrawable(R.drawable.button_select));
                isCheckMeeting = true;
                break;
            default:
                break;
        }

        return rootlayout;
    }

    /**
     * All three backgrounds are reset first so the previous selection loses its highlight. Only
     * then is the chosen button highlighted and its id persisted. NONE reaches the default branch
     * and stores "0".
     */
    private void changeButtonColor(ButtonType type) {
        checkinHotelButton.setBackground(getResources().getDrawable(R.drawable.button_statecolor));
        checkinOfficButton.setBackground(getResources().getDrawable(R.drawable.button_statecolor));
        checkinMeetingButton.setBackground(getResources().getDrawable(R.drawable.button_statecolor));

        GlobalConfig config = GlobalConfig.getInstance(getActivity());

        switch (type) {
            case HOTEL:
                checkinHotelButton.setBackground(getResources().getDrawable(R.drawable.button_select));
                Preferences.set(config.getPrefCheckinId(), "1", getActivity());
                break;
            case OFFICE:
                checkinOfficButton.setBackground(getResources().getDrawable(R.drawable.button_select));
                Preferences.set(config.getPrefCheckinId(), "2", getActivity());
                break;
            case MEETING:
                checkinMeetingButton.setBackground(getResources().getDrawable(R.drawable.button_select));
                Preferences.set(config.getPrefCheckinId(), "3", getActivity());
                break;
            default:
                Preferences.set(config.getPrefCheckinId(), "0", getActivity());
                break;
        }
    }

    // Privater Enum für diese Klasse
    private enum ButtonType {
        /**
         * NONE corresponds to the stored id 0 and to the unhighlighted state after restore.
         */
        NONE, HOTEL, OFFICE, MEETING,
    }

}
