package de.i42.mdm.notfallapp.onboarding.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import de.i42.mdm.notfallapp.onboarding.R;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;

/**
 * The OnboardingTextTextView is the text view for body text on the onboarding pages: secondary font, onboarding text size.
 */
public class OnboardingTextTextView extends AppCompatTextView {

    /**
     * The constructor
     *
     * @param context is the {@link Context} to access the resources
     */
    public OnboardingTextTextView(Context context) {

        super(context);
        // Every constructor calls init, so views built in code and views inflated from XML
        // look the same.
        this.init();

    }

    /**
     * The constructor
     *
     * @param context      is the {@link Context} to access the resources
     * @param attributeSet is a {@link AttributeSet}
     */
    public OnboardingTextTextView(Context context, AttributeSet attributeSet) {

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
    public OnboardingTextTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {

        super(context, attributeSet, defStyleAttr);
        this.init();

    }

    /**
     * Sets the font and the font size of this view.
     */
    private void init() {

        this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), GlobalConfig.getInstance(this.getContext()).getSecondaryFont()));
        // The unit is pixels because getDimension has already converted the dimen.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.onboarding_text_text_view_text_size));

    }

}
