/*
 * One cell of a stage picker: an image over a background whose colour shows one of four states.
 * The owner fills it with setToHomeImage, setToSpaceshipImage or setToImageFromStage, each of
 * which picks the image and a starting state. Selection or highlight is then marked with the
 * setTo...State methods. canSelect lets the owner refuse inactive cells, and only
 * setToImageFromStage records a Stage for getStage.
 */
package com.rendavex.minimine.layouts;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rendavex.minimine.R;
import com.rendavex.minimine.helpers.ColorFilterUtilities;
import com.rendavex.minimine.helpers.Colors;
import com.rendavex.minimine.helpers.Utilities;
import com.rendavex.minimine.models.Stage;

public class StageSelectButtonLayout extends LinearLayout {
    // ---- enums ----

    enum State {
        INACTIVE,
        ACTIVE,
        SELECTED,
        HIGHLIGHTED
    }

    // ---- helper methods ----

    private static int backgroundColorForState(State state) {
        int color = 0;
        switch (state) {
            case INACTIVE: color = Colors.stageSelectInactiveColor(); break;
            case ACTIVE: color = Colors.stageSelectActiveColor(); break;
            case SELECTED: color = Colors.stageSelectSelectedColor(); break;
            case HIGHLIGHTED: color = Colors.stageSelectHighlightedColor(); break;
        }
        return color;
    }

    // ---- properties ----
    private ConstraintLayout layout;
    private ImageView imageView;
    /**
     * Null until the first setState call.
     */
    private State state;
    /**
     * getStage returns null until setToImageFromStage has run.
     */
    private Stage stage;

    // ---- init + setup ----

    public StageSelectButtonLayout(Context context) {
        super(context);
        setup(context);
    }

    public StageSelectButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        this.setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stage_select_button, this, true);

        this.layout = (ConstraintLayout)this.getChildAt(0);
        this.imageView = this.layout.findViewById(R.id.stage_select_button_image_view);
    }

    // ---- state ----

    public void setState(State state) {
        // Storing the state and repainting in one step keeps the background colour and canSelect
        // consistent.
        this.state = state;
        this.layout.setBackgroundColor(StageSelectButtonLayout.backgroundColorForState(this.state));
    }

    public void setToHomeImage() {
        Utilities.setToImageResourceId(this.imageView, R.drawable.stage_select_home);
        this.setState(State.ACTIVE);
    }

    /**
     * An unlocked spaceship is ACTIVE and shows its unlocked image; a locked one is INACTIVE and
     * so cannot be selected.
     */
    public void setToSpaceshipImage(boolean isUnlocked) {
        int imageResourceId = isUnlocked ? R.drawable.stage_select_spaceship_unlocked : R.drawable.stage_select_spaceship_locked;
        Utilities.setToImageResourceId(this.imageView, imageResourceId);
        this.setState(isUnlocked ? State.ACTIVE : State.INACTIVE);
    }

    /**
     * Checks run in order: a sacrificed stage is INACTIVE even if unlocked, and a locked stage
     * that cannot be unlocked yet is INACTIVE; otherwise the cell is ACTIVE. For example, a locked
     * stage with canUnlock true becomes ACTIVE with no tint, so it can be selected, while an
     * unlocked, unsacrificed stage is ACTIVE and tinted for its stage.
     */
    public void setToImageFromStage(Stage stage, boolean canUnlock) {
        this.stage = stage;
        Utilities.setToImageNamed(this.imageView, stage.getStageSelectImageName());
        if (stage.isSacrificed) {
            this.setState(State.INACTIVE);
        }
        else if (!stage.isUnlocked && !canUnlock) {
            this.setState(State.INACTIVE);
        }
        else {
            // avoid clearing "Selected" state
            if (this.state != State.SELECTED)  this.setState(State.ACTIVE);

            if (stage.isUnlocked) {
                this.imageView.setColorFilter(ColorFilterUtilities.colorFilterForStage(stage));
            }
        }
    }

    public Stage getStage() {
        return this.stage;
    }

    public void setToHighlightedState() {
        this.setState(State.HIGHLIGHTED);
    }

    public void setToSelectedState() {
        this.setState(State.SELECTED);
    }

    public void setToActiveState() {
        this.setState(State.ACTIVE);
    }

    public boolean canSelect() {
        // True for ACTIVE, SELECTED and HIGHLIGHTED, and also before any state is set, since null
        // is not INACTIVE.
        return this.state != State.INACTIVE;
    }
}
