/*
 * Builds and drives a row of twelve stage buttons for the current planet: a home button, up to ten
 * stage buttons read from StorageManager, and a spaceship button. layoutStageSelect fills the two
 * planet labels and rebuilds the row, putting off the build with post until the view has a width.
 * Touches highlight the button under or nearest the finger, and lifting the finger reports that
 * button's index to the listener. Selection and highlight are held in separate fields so that each
 * button can go back to its selected or active look when the other one moves. handleStageUnlocked
 * redraws buttons in place and needs the row to exist already.
 */
package com.rendavex.minimine.layouts;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavex.minimine.R;
import com.rendavex.minimine.helpers.Utilities;
import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.singletons.PlanetsManager;
import com.rendavex.minimine.singletons.StorageManager;

import java.util.ArrayList;
import java.util.List;

public class StageSelectLayout extends LinearLayout {
    private ConstraintLayout layout;
    private TextView currentPlanetTextView;
    private TextView nextPlanetTextView;
    private ConstraintLayout buttonsConstraintLayout;
    private List<StageSelectButtonLayout> buttonLayouts;
    private StageSelectButtonLayout selectedStageSelectButtonLayout;
    private StageSelectButtonLayout highlightedStageSelectButtonLayout;
    /**
     * Receives the button index on touch up: 0 for home, 1 to 10 for stage slots, 11 for the
     * spaceship. It may stay null, in which case touches only change highlights.
     */
    public IStageSelectLayout listener;

    public StageSelectLayout(Context context) {
        super(context);
        setup(context);
    }

    public StageSelectLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setup(context);
    }

    private void setup(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the inflated root the only child, which is why
        // getChildAt(0) below is that ConstraintLayout.
        inflater.inflate(R.layout.stage_select, this, true);

        layout = (ConstraintLayout) getChildAt(0);
        currentPlanetTextView = layout.findViewById(R.id.stage_select_current_planet_text_view);
        nextPlanetTextView = layout.findViewById(R.id.stage_select_next_planet_text_view);
        buttonsConstraintLayout = layout.findViewById(R.id.stage_select_buttons_constraint_layout);
    }

    public void layoutStageSelectIfNeeded() {
        // buttonLayouts is null only before the first build or after killButtonLayouts, so this
        // builds the row once. While a build is still posted the list stays null, so a second call
        // queues another build, which the guard in _createButtonsLayouts handles.
        if (buttonLayouts == null) {
            layoutStageSelect();
        }
    }

    public void layoutStageSelect() {
        currentPlanetTextView.setText(PlanetsManager.currentPlanetName());
        nextPlanetTextView.setText(PlanetsManager.nextPlanetName());

        // Old buttons are removed first so that the new row is not stacked on top of them.
        if (buttonLayouts != null) {
            killButtonLayouts();
        }

        createButtonLayouts();
    }

    /**
     * Detaches every button from its container and nulls the list, which marks the row as unbuilt
     * for layoutStageSelectIfNeeded.
     */
    private void killButtonLayouts() {
        for (int i = 0; i < buttonLayouts.size(); i++) {
            StageSelectButtonLayout buttonLayout = buttonLayouts.get(i);
            Utilities.removeFromParent(buttonLayout);
        }
        buttonLayouts = null;
    }

    /**
     * An index of -1 clears the selection, and picking the already selected button does nothing.
     * The previous selection returns to its active state. The index must be below the button count
     * because List.get is called with it.
     */
    public void selectStageSelectButtonLayoutAtIndex(int index) {
        if (buttonLayouts != null) {
            StageSelectButtonLayout selectedButtonTempLayout = (index >= 0 ? buttonLayouts.get(index) : null);
            if (selectedButtonTempLayout != selectedStageSelectButtonLayout) {
                if (selectedStageSelectButtonLayout != null) {
                    // set old selection to active state
                    selectedStageSelectButtonLayout.setToActiveState();
                }

                if (index < 0) {
                    selectedStageSelectButtonLayout = null;
                }
                else {
                    // set new active selection to selected state
                    selectedStageSelectButtonLayout = buttonLayouts.get(index);
                    selectedStageSelectButtonLayout.setToSelectedState();
                }
            }
        }
    }

    /**
     * Follows the same pattern as selection, but when the highlight leaves a button that is also
     * selected, that button returns to its selected state rather than its active one. An index of
     * -1 removes the highlight.
     */
    private void highlightStageSelectButtonLayoutAtIndex(int index) {
        StageSelectButtonLayout highlightedButtonTempLayout = (index >= 0 ? buttonLayouts.get(index) : null);

        if (buttonLayouts != null) {
            if (highlightedButtonTempLayout != highlightedStageSelectButtonLayout) {
                if (highlightedStageSelectButtonLayout != null) {
                    if (highlightedStageSelectButtonLayout == selectedStageSelectButtonLayout) {
                        highlightedStageSelectButtonLayout.setToSelectedState();
                    }
                    else {
                        highlightedStageSelectButtonLayout.setToActiveState();
                    }
                }

                if (index < 0) {
                    highlightedStageSelectButtonLayout = null;
                }
                else {
                    highlightedStageSelectButtonLayout = buttonLayouts.get(index);
                    highlightedStageSelectButtonLayout.setToHighlightedState();
                }
            }
        }
    }

    private void createButtonLayouts() {
        // getWidth is 0 until the first measure pass, and every button size below is derived from
        // it.
        if (getWidth() > 0) {
            _createButtonsLayouts();
        }
        else {
            // wait until the layout has been measured
            post(new Runnable() {
                @Override
                public void run() {
                    _createButtonsLayouts();
                }
            });
        }
    }

    private void _createButtonsLayouts() {
        int defaultPadding = 3;
        float originalScreenWidth = 375;
        // The padding scales 3 units from a 375-wide reference. Example at a width of 750: padding
        // = 3*750/375 = 6, and width = (750 - 13*6)/12 = 56. The 13 gaps are one before each
        // button plus one after the last, so 78 + 12*56 = 750 fills the view exactly.
        float padding = (defaultPadding * getWidth() / originalScreenWidth);
        float width = (getWidth() - padding * 13) / 12f;
        // Example: 56 * 1.45 = 81.2. With a container height of 100 the cap is 92, so 81.2 is kept
        // and then truncated to 81.
        float height = width * 1.45f;
        float constrainedHeight = (buttonsConstraintLayout.getHeight() - 8);

        if (height > constrainedHeight) {
            height = constrainedHeight;
        }

        // Truncating here keeps y and the height passed to addChild consistent.
        height = (int) height;

        int x;
        // This centres the row vertically. Example: (100 - 81) * 0.5 = 9.5, which becomes 9.
        int y = (int) ((buttonsConstraintLayout.getHeight() - height) * 0.5f);
        StageSelectButtonLayout buttonLayout;

        // A build posted twice before the first measure replaces the row the first one made.
        if (buttonLayouts != null) {
            killButtonLayouts();
        }
        buttonLayouts = new ArrayList<>();
        List<Stage> stages = StorageManager.stages();
        // When nothing is stored yet, the stages for the current planet are loaded and then read
        // again.
        if (stages == null || stages.size() == 0) {
            StorageManager.setStagesForCurrentPlanet(getContext());
            stages = StorageManager.stages();
        }

        // This flag stays true until a locked stage is drawn. The first locked stage is therefore
        // still passed true, and every stage after it is passed false.
        boolean previousButtonIsUnlocked = true;
        for (int i = 0; i < 12; i++) {
            buttonLayout = new StageSelectButtonLayout(getContext());
            if (i == 0) {
                // first button is home base
                buttonLayout.setToHomeImage();
            }
            else if (i <= 10) {
                int stageIndex = (i - 1);
                if (stageIndex < stages.size()) {
                    Stage stage = stages.get(stageIndex);
                    buttonLayout.setToImageFromStage(stage, previousButtonIsUnlocked);
                    if (!stage.isUnlocked) {
                        previousButtonIsUnlocked = false;
                    }
                }
                else {
                    // Slots past the stored stage count are kept in the list but made invisible,
                    // so stage slots stay at indexes 1 to 10 and the spaceship stays at 11.
                    buttonLayout.setVisibility(View.INVISIBLE);
                }
            }
            else {
                Stage stage = stages.get(stages.size() - 1);
                // The spaceship is drawn as launched only if the last stored stage is number 10 on
                // its planet and is unlocked.
                buttonLayout.setToSpaceshipImage(stage.stageNumberOnPlanet() == 10 && stage.isUnlocked);
            }
            // Example with padding 6 and width 56: button 0 sits at x 6, and button 11 sits at
            // 12*6 + 11*56 = 688, ending at 744.
            x = (int) ((i + 1) * padding + (width * i));
            Utilities.addChild(buttonsConstraintLayout, buttonLayout, x, y, (int) width, (int) height);

            buttonLayouts.add(buttonLayout);
        }
    }

    public void handleStageUnlocked(Stage unlockedStage, Stage sacrificeStage) {
        // Slot 0 is the home button, so a stage's slot is its stageIndex() plus one. The row must
        // already be built.
        int buttonLayoutIndex = unlockedStage.stageIndex() + 1;
        StageSelectButtonLayout unlockedButtonLayout = buttonLayouts.get(buttonLayoutIndex);
        unlockedButtonLayout.setToImageFromStage(unlockedStage, true);
        selectStageSelectButtonLayoutAtIndex(buttonLayoutIndex);

        StageSelectButtonLayout nextButtonLayout = buttonLayouts.get(buttonLayoutIndex + 1);
        // When the unlocked stage is number 10 on its planet, the slot after it is treated as the
        // spaceship. Otherwise that slot is redrawn as reachable.
        if (unlockedStage.stageNumberOnPlanet() < 10) {
            // A slot past the stored stages is hidden and has no stage to draw.
            if (nextButtonLayout.getStage() != null) {
                nextButtonLayout.setToImageFromStage(nextButtonLayout.getStage(), true);
            }
        }
        else {
            // when unit on last stage is unlocked, destination spaceship will show launched
            nextButtonLayout.setToSpaceshipImage(true);
        }

        // A sacrifice stage, when one is given, is redrawn from its own stage in its slot as well.
        if (sacrificeStage != null) {
            int sacrificeButtonLayoutIndex = (sacrificeStage.stageIndex() + 1);
            StageSelectButtonLayout sacrificeButtonLayout = buttonLayouts.get(sacrificeButtonLayoutIndex);
            sacrificeButtonLayout.setToImageFromStage(sacrificeStage, true);
        }
    }

    // Touch

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled = true;

        // While the view is less than half opaque, touches get the default LinearLayout handling.
        // Otherwise the method returns true to claim the whole gesture, so that the MOVE and UP
        // events arrive here.
        if (getAlpha() < 0.5) {
            handled = super.onTouchEvent(motionEvent);
        }
        else {
            int action = motionEvent.getActionMasked();
            int touchX = (int) motionEvent.getX();
            int touchY = (int) motionEvent.getY();
            int index;

            if (action == MotionEvent.ACTION_DOWN) {
                // highlight button under touch
                index = indexOfSelectableStageSelectButtonLayoutAtX(touchX);
                if (index >= 0) {
                    highlightStageSelectButtonLayoutAtIndex(index);
                }
            }

            else if (action == MotionEvent.ACTION_MOVE) {
                // highlight button closest to touch
                index = indexOfClosestSelectableStageSelectButtonLayoutAtX(touchX);
                if (index >= 0) {
                    highlightStageSelectButtonLayoutAtIndex(index);
                }
            }

            else if (action == MotionEvent.ACTION_UP) {
                if (highlightedStageSelectButtonLayout != null) {
                    // The index is read before the highlight is cleared, because clearing sets
                    // highlightedStageSelectButtonLayout to null.
                    index = buttonLayouts.indexOf(highlightedStageSelectButtonLayout);
                    highlightStageSelectButtonLayoutAtIndex(-1);

                    if (listener != null && index >= 0) {
                        listener.stageSelectLayoutDidSelectAtIndex(index);
                    }
                }
            }
        }

        return handled;
    }

    /**
     * Returns the first selectable button whose span from getX to getRight includes x, with both
     * ends counted, or -1 when there is none or no row.
     */
    private int indexOfSelectableStageSelectButtonLayoutAtX(int x) {
        int indexOf = -1;
        StageSelectButtonLayout buttonLayout;

        if (buttonLayouts != null) {
            for (int i = 0; i < buttonLayouts.size(); i++) {
                buttonLayout = buttonLayouts.get(i);
                if (buttonLayout.canSelect()) {
                    if (x >= buttonLayout.getX() && x <= buttonLayout.getRight()) {
                        indexOf = i;
                        return indexOf;
                    }
                }
            }
        }

        return indexOf;
    }

    private int indexOfClosestSelectableStageSelectButtonLayoutAtX(int x) {
        int indexOfClosest = -1;
        int diff;
        // The search starts at the view width, so a button whose centre is that far away or
        // farther is never chosen. On a tie the earlier index is kept. Example: x 100 against
        // centres 34 and 96 gives differences 66 and 4, so index 1 wins.
        int closest = getWidth();
        StageSelectButtonLayout buttonLayout;

        if (buttonLayouts != null) {
            for (int i = 0; i < buttonLayouts.size(); i++) {
                buttonLayout = buttonLayouts.get(i);
                if (buttonLayout.canSelect()) {
                    diff = (int) Math.abs(x - (buttonLayout.getX() + buttonLayout.getWidth() * 0.5f));
                    if (diff < closest) {
                        closest = diff;
                        indexOfClosest = i;
                    }
                }
            }
        }

        return indexOfClosest;
    }
}
