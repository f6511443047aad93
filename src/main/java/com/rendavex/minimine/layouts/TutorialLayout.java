/*
 * Shows a full-size tutorial card that the user taps to dismiss. The image comes from a tutorial
 * number ("tut_" plus the number) or a fixed prompt name, gets the drawable's aspect ratio, and is
 * placed vertically by a guideline whose percent depends on the number. A tap asks the listener to
 * dismiss the card, but only once at least 1000 ms have passed since didShow. The caller is
 * expected to call didShow when the card appears and to set listener before the first tap that
 * passes that check.
 */
package com.rendavex.minimine.layouts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rendavex.minimine.R;
import com.rendavex.minimine.helpers.Utilities;

public class TutorialLayout extends LinearLayout {
    private ConstraintLayout layout;
    private ImageView imageView;
    private Guideline imageViewTopGuideline;
    /**
     * Holds SystemClock.elapsedRealtime at the last didShow call. It is 0 until then, so the
     * one-second check passes at once.
     */
    private long displayTime;
    /**
     * 0 is used for the prompts, and 1 to 6 for the numbered tutorials that have their own
     * guideline rule.
     */
    private int tutorialNumber;
    public ITutorialLayout listener;

    public TutorialLayout(Context context) {
        super(context);
        setup(context);
    }

    public TutorialLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setup(context);
    }

    private void setup(Context context) {
        setClickable(true);
        // Clicks are accepted, but without the system click sound.
        setSoundEffectsEnabled(false);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // trying to prevent accidental double clicks here
                if (SystemClock.elapsedRealtime() - displayTime >= 1000) {
                    dismiss();
                }
            }
        });
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tutorial, this, true);

        layout = (ConstraintLayout) getChildAt(0);
        imageView = layout.findViewById(R.id.tutorial_image_view);
        imageViewTopGuideline = layout.findViewById(R.id.tutorial_image_view_top_guideline);
    }

    public void didShow() {
        displayTime = SystemClock.elapsedRealtime();
    }

    public void didHide() {
        // The view is hidden but still takes its space.
        setVisibility(View.INVISIBLE);
    }

    public void setTutorialNumber(int tutorialNumber) {
        this.tutorialNumber = tutorialNumber;
        // Example: 3 gives the image name "tut_3".
        String imageName = ("tut_" + tutorialNumber);
        setImageViewImage(imageName);
    }

    public void displayForUpgradesPrompt() {
        // Prompts reset the number to 0, so their image takes the fixed top offset.
        tutorialNumber = 0;
        setImageViewImage("tut_upgrades_prompt");
    }

    public void displayForVideoPrompt() {
        tutorialNumber = 0;
        setImageViewImage("tut_video_prompt");
    }

    private void setImageViewImage(String imageName) {
        Utilities.setToImageNamed(imageView, imageName);
        // The aspect ratio has to be set before the guideline is computed, because that
        // computation reads it back from the image view.
        Drawable drawable = Utilities.getDrawable(getContext(), imageName);
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Utilities.setAspectRatio(imageView, w, h);
        setGuidelineGuidePercentFromCurrentTutorialNumber();
    }

    private void setGuidelineGuidePercentFromCurrentTutorialNumber() {
        float aspectRatio = Utilities.getAspectRatio(imageView);
        // The result uses the view's current width and height, so it is only meaningful once the
        // view has been laid out.
        float imageHeight = (getWidth() / aspectRatio);
        float imageHeightAsFactorOfLayoutHeight = (imageHeight / getHeight());
        float guidePercent = 0;

        // Example: width 400, aspect ratio 0.8 and height 800 give an image height of 500 and a
        // factor of 0.625. Case 2 then gives 1 - 0.625 - 0.075 ≈ 0.30, which leaves the image
        // bottom 7.5% above the view's bottom. Cases 5 and 6 give 0.5 - 0.3125 = 0.1875, which
        // centres the image. The other listed numbers get a fixed 7.5% top offset, and any
        // unlisted number keeps 0, the very top.
        switch (tutorialNumber) {
            case 0:
                guidePercent = 0.07496252f;
                break;

            case 1:
                guidePercent = 0.07496252f;
                break;

            case 2:
                guidePercent = (1 - imageHeightAsFactorOfLayoutHeight) - 0.07496252f;
                break;

            case 3:
                guidePercent = 0.07496252f;
                break;

            case 4:
                guidePercent = 0.07496252f;
                break;

            case 5:
                guidePercent = 0.5f - (imageHeightAsFactorOfLayoutHeight * 0.5f);
                break;

            case 6:
                guidePercent = 0.5f - (imageHeightAsFactorOfLayoutHeight * 0.5f);
                break;

        }

        Utilities.setGuidelineGuidePercent(imageViewTopGuideline, guidePercent);
    }

    private void dismiss() {
        // The listener decides how to remove the card. It must be set by the time a tap passes the
        // one-second check.
        listener.tutorialLayoutShouldDismiss(this);
    }
}
