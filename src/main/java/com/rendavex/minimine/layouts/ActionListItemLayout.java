/*
 * One row of an action list, made of two text lines and a text button, an image button or a
 * switch. Which control shows depends on the last call to setActionCoin, setActionCrystal or
 * setActionMulti, and each of these clears the other two models. The index given at construction
 * is stored as the tag of all three controls. Switch changes write settings to StorageManager and
 * notify listener. The video boost countdown appears only through updateVideoBoost.
 */
package com.rendavex.minimine.layouts;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavex.minimine.R;
import com.rendavex.minimine.helpers.Colors;
import com.rendavex.minimine.helpers.Utilities;
import com.rendavex.minimine.models.ActionCoin;
import com.rendavex.minimine.models.ActionCrystal;
import com.rendavex.minimine.models.ActionMulti;
import com.rendavex.minimine.singletons.StorageManager;
import com.rendavex.minimine.views.AutoBgButton;
import com.rendavex.minimine.views.AutoBgImageButton;

// used for buttons AND switches
public class ActionListItemLayout extends LinearLayout {
    private ConstraintLayout layout;
    private TextView textView1;
    private TextView textView2;
    private AutoBgButton button;
    private AutoBgImageButton imageButton;
    private SwitchCompat theSwitch;
    private TextView videoBoostTextView;
    /**
     * Position assigned by the owning list, and also used as the tag on the button, image button
     * and switch.
     */
    private int index;
    /**
     * Notified when a switch turns notifications on or off, or turns ads on. It must be set before
     * setActionMulti, because setChecked there can fire the change callback.
     */
    public IActionListItemLayout listener;

    // only one of these can be set at any given time
    private ActionCoin actionCoin;
    private ActionCrystal actionCrystal;
    private ActionMulti actionMulti;

    public ActionListItemLayout(Context context, int index) {
        super(context);
        setup(context, index);
    }

    public ActionListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, 0);
    }

    private void setup(Context context, int index) {
        this.index = index;

        setClickable(true);

        setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.action_item, this, true);
        layout = (ConstraintLayout)getChildAt(0);

        textView1 = layout.findViewById(R.id.action_list_text_view_1);
        textView2 = layout.findViewById(R.id.action_list_text_view_2);
        button = layout.findViewById(R.id.action_list_button);
        button.setTag(index);
        imageButton = layout.findViewById(R.id.action_list_image_button);
        imageButton.setTag(index);
        theSwitch = layout.findViewById(R.id.action_list_switch);
        theSwitch.setTag(index);

        // Reads actionMulti, which setActionMulti assigns before calling setChecked, so the
        // callback fired by the initial state already sees the model. Types other than
        // notifications, banner or popup are ignored.
        theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int type = actionMulti.getMultiType();

                if (type == ActionMulti.MultiTypeNotifications) {
                    StorageManager.setPushNotificationsOn(isChecked);
                    listener.actionListItemLayoutSwitchDidChange(ActionListItemLayout.this);
                } else if (type == ActionMulti.MultiTypeBanner || type == ActionMulti.MultiTypePopup) {
                    if (isChecked) {
                        if (type == ActionMulti.MultiTypeBanner) {
                            StorageManager.setBannerAdsOn(true);
                        } else if (type == ActionMulti.MultiTypePopup) {
                            StorageManager.setInterstitialAdsOn(true);
                        }

                        listener.actionListItemLayoutSwitchDidChange(ActionListItemLayout.this);
                    } else {
                        new AlertDialog.Builder(getContext())
                                .setMessage("This cannot be changed at this time")
                                .setPositiveButton("Dismiss", null)
                                .show();
                        theSwitch.setChecked(true);
                    }
                }
            }
        });

        videoBoostTextView = layout.findViewById(R.id.action_list_video_boost_text_view);
        // Stays hidden until updateVideoBoost finds boost time left.
        videoBoostTextView.setVisibility(INVISIBLE);

        // Runs before any model is set, so a new row starts with the blue button colour.
        setTheme();

        Utilities.setToRoundedCornerBackground(button, 0.1f, 0);
        Utilities.setToRoundedCornerBackground(layout, -1f, Colors.grayColor(), 1);
    }

    public ActionCoin getActionCoin() {
        return actionCoin;
    }

    public ActionCrystal getActionCrystal() {
        return actionCrystal;
    }

    public ActionMulti getActionMulti() {
        return actionMulti;
    }

    public void setTheme() {
        // The "Get More" coin row has its own button colour, and every other row uses the theme
        // blue.
        if (actionCoin != null && actionCoin.isGetMoreCrystals()) {
            button.setBackgroundColor(Colors.getMoreButtonBackgroundColor());
        } else {
            button.setBackgroundColor(Colors.themeBlue());
        }

        videoBoostTextView.setTextColor(Colors.themeBlue());
    }

    public void setActionCoin(ActionCoin ac) {
        actionCoin = ac;
        actionCrystal = null;
        actionMulti = null;

        theSwitch.setVisibility(INVISIBLE);
        imageButton.setVisibility(INVISIBLE);
        button.setVisibility(VISIBLE);

        textView1.setText(actionCoin.getTitle());
        textView2.setText(actionCoin.getDescription());

        // The "Get More" button is widened. Buy buttons instead get 8 dp top and bottom margins.
        if (ac.isGetMoreCrystals()) {
            button.setText("Get More");
            makeButtonWide();
        } else {
            button.setText("Buy");
            Utilities.setTopAndBottomMarginDP(button, 8, 8);
        }

        setTheme();
    }

    public void setActionCrystal(ActionCrystal ac) {
        actionCoin = null;
        actionCrystal = ac;
        actionMulti = null;

        theSwitch.setVisibility(INVISIBLE);
        imageButton.setVisibility(INVISIBLE);
        button.setVisibility(VISIBLE);

        setButtonRightDrawable(0);

        textView1.setText(actionCrystal.getTitle());
        textView2.setText(actionCrystal.getDescription());

        button.setText(actionCrystal.getPriceText());

        setTheme();
    }

    public void setActionMulti(ActionMulti am) {
        actionCoin = null;
        actionCrystal = null;
        actionMulti = am;

        // All three controls are hidden first, and then only the one for this model is shown.
        button.setVisibility(INVISIBLE);
        imageButton.setVisibility(INVISIBLE);
        theSwitch.setVisibility(INVISIBLE);

        setButtonRightDrawable(0);

        if (actionMulti.isSwitch()) {
            theSwitch.setVisibility(VISIBLE);

            int type = actionMulti.getMultiType();

            if (type == ActionMulti.MultiTypeNotifications) {
                theSwitch.setChecked(StorageManager.pushNotificationsOn());
            } else if (type == ActionMulti.MultiTypeBanner) {
                theSwitch.setChecked(StorageManager.bannerAdsOn());
            } else if (type == ActionMulti.MultiTypePopup) {
                theSwitch.setChecked(StorageManager.interstitialAdsOn());
            }
        } else { // a button
            imageButton.setVisibility(VISIBLE);
            Utilities.setBackgroundToImageNamed(imageButton, actionMulti.getImage());

            // Rows that are neither a switch nor a button still show their image, but it is
            // disabled.
            if (!actionMulti.isButton()) {
                imageButton.setEnabled(false);
            }

            if (actionMulti.getMultiType() == ActionMulti.MultiTypeVideoAd) {
                videoBoostTextView.setTextColor(Colors.themeBlue());
            }
        }

        textView1.setText(actionMulti.getTitle());
        textView2.setText(actionMulti.getDescription());

        setTheme();
    }

    /**
     * A positive resource id sets an icon two-thirds of the row height, less the button's top and
     * bottom margins. For example, a height of 120 with 8 + 8 margins gives (104 × 0.667) = 69 px.
     * Any other value clears the drawables. The size uses the row's current height, so call this
     * after the row has been sized.
     */
    public void setButtonRightDrawable(int resourceId) {
        if (resourceId > 0) {
            Drawable drawable = Utilities.getDrawable(getContext(), resourceId);

            int h = Utilities.getHeight(this);
            h -= Utilities.getTopMargin(button);
            int iconSize = (int)((h - Utilities.getBottomMargin(button)) * 0.667f);

            drawable.setBounds(0, 0, iconSize, iconSize);
            button.setCompoundDrawables(null, null, drawable, null);
        } else {
            button.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Multiplies the current width by 1.5, so repeated calls compound: two calls give 2.25 times
     * the width.
     */
    public void makeButtonWide() {
        Utilities.setWidth(button, (int)(Utilities.getWidth(button) * 1.5));
    }

    public static long maximumBoostTimeMillis() {
        // 20 hours in milliseconds, 72,000,000, which fits in int arithmetic.
        return 20 * 60 * 60 * 1000;
    }

    public void updateVideoBoost() {
        long millisLeft = StorageManager.videoBoostTimeLeftMillis();

        if (millisLeft > 0) {
            videoBoostTextView.setVisibility(VISIBLE);

            // Milliseconds are truncated to whole seconds before formatting.
            videoBoostTextView.setText(Utilities.secondsAsString((int)(millisLeft / 1000)));

            // Once the stored time reaches the 20-hour maximum, the image switches to its disabled
            // variant.
            if (millisLeft >= maximumBoostTimeMillis()) {
                Utilities.setBackgroundToImageResourceId(imageButton, R.drawable.multi_play_video_disabled);
            } else {
                Utilities.setBackgroundToImageResourceId(imageButton, R.drawable.multi_play_video);
            }
        } else {
            videoBoostTextView.setVisibility(INVISIBLE);
            // The text is also cleared so no stale countdown remains behind the hidden view.
            videoBoostTextView.setText("");
        }
    }
}
