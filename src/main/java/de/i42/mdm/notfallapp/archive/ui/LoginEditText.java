package de.i42.mdm.notfallapp.archive.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;

import de.i42.mdm.notfallapp.archive.R;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;

/**
 * The LoginEditText is an extension of the basic edit text for this application.
 * By default this edit text contains some attributes like text color and text size.
 */
public class LoginEditText extends AppCompatEditText {

	/**
	 * The constructor
	 *
	 * @param context is the {@link Context} to access the resources
	 */
	public LoginEditText(Context context) {

		super(context);
		// init runs in every constructor, so fields built in code and fields inflated from XML
		// look the same.
		this.init();

	}

	/**
	 * The constructor
	 *
	 * @param context      is the {@link Context} to access the resources
	 * @param attributeSet is a {@link AttributeSet}
	 */
	public LoginEditText(Context context, AttributeSet attributeSet) {

		super(context, attributeSet);
		this.init();

	}

	/**
	 * The constructor
	 *
	 * @param context      is the {@link Context} to access the resources
	 * @param attributeSet is a {@link AttributeSet}
	 * @param defStyleAttr are the style attributes as integers
	 */
	public LoginEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {

		super(context, attributeSet, defStyleAttr);
		this.init();

	}

	/**
	 * A function to set some attributes like font, text size, text color, hint color and padding of this edit text.
	 */
	private void init() {

		this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), GlobalConfig.getInstance(this.getContext()).getSecondaryFont()));
		// Uses the login button's text size; the unit is pixels because getDimension already
		// returns pixels.
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.login_button_text_size));
		this.setTextColor(getResources().getColor(R.color.colorWhite));
		this.setHintTextColor(getResources().getColor(R.color.colorLoginEditTextHint));
		// The cast truncates, e.g. 12.75 px becomes 12.
		int padding = (int) (getResources().getDimension(R.dimen.padding_button));
		// Runs after super, so it replaces any padding set in XML or by the background, on all
		// four sides.
		this.setPadding(padding, padding, padding, padding);
	}

}
