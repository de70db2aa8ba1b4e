package de.i42.mdm.notfallapp.archive.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;

import de.i42.mdm.notfallapp.archive.R;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;

/**
 * The ButtonLogin is an extension of the basic button for this application.
 * By default this login button contains some attributes like text size and correct font.
 */
public class ButtonLogin extends AppCompatButton {

	/**
	 * The constructor
	 *
	 * @param context is the {@link Context} to access the resources
	 */
	public ButtonLogin(Context context) {

		super(context);
		// Every constructor calls init, so buttons built in code and buttons inflated from XML
		// look the same.
		this.init();

	}

	/**
	 * The constructor
	 *
	 * @param context      is the {@link Context} to access the resources
	 * @param attributeSet is a {@link AttributeSet}
	 */
	public ButtonLogin(Context context, AttributeSet attributeSet) {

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
	public ButtonLogin(Context context, AttributeSet attributeSet, int defStyleAttr) {

		super(context, attributeSet, defStyleAttr);
		this.init();

	}

	/**
	 * Set all attributes such as fonts, font sizes, text color and background for this button.
	 */
	public void init() {

		// The font path comes from GlobalConfig, and the font is loaded from assets each time a
		// button is built.
		this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), GlobalConfig.getInstance(this.getContext()).getSecondaryFont()));
		// The unit is pixels because getDimension has already converted the dimen; using sp here
		// would scale it twice.
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.login_button_text_size));
		this.setBackground(getResources().getDrawable(R.drawable.button_login));
		this.setTextColor(getResources().getColor(R.color.colorButtonText));
		this.setClickable(true);
		// This runs after super has applied the XML text, so markup in the label is rendered as
		// styled text.
		this.setText(Html.fromHtml(this.getText().toString()));

	}

}
