/*
 * Upgrade row showing the next value and price of one stage upgrade (auto-miners, ores mined or
 * mine time). Its button fill tracks how much of that price the balance covers. initialize() loads
 * the stage's current value, its purchase index and the planet's price list, then derives the next
 * value and cost. updateFromBalance() redraws the button for a balance, and purchaseUpgrade()
 * advances the index and repeats both steps. Button clicks reach the IUpgradeLayout listener by
 * upgrade type, and a null next cost means nothing more can be bought.
 */
package com.rendavex.minimine.layouts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavex.minimine.R;
import com.rendavex.minimine.helpers.AnimationUtilities;
import com.rendavex.minimine.helpers.Colors;
import com.rendavex.minimine.helpers.Utilities;
import com.rendavex.minimine.models.PlanetData;
import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.singletons.ABManager;
import com.rendavex.minimine.singletons.StorageManager;
import com.rendavex.minimine.views.ISuperConstraintLayout;
import com.rendavex.minimine.views.SuperConstraintLayout;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

public class UpgradeLayout extends LinearLayout implements ISuperConstraintLayout {
    private ConstraintLayout layout;
    private SuperConstraintLayout buttonConstraintLayout;
    private Guideline buttonGuideline;
    private SuperConstraintLayout buttonFillView;
    private ImageView iconImageView;
    private TextView titleTextView;
    private TextView amountTextView;
    private TextView costTextView;
    private TextView disclaimerTextView;

    public enum UpgradeType {
        AUTOMINER,
        ORE,
        MINE_TIME
    }

    private UpgradeType upgradeType;

    /**
     * Kept so a running guideline animation can be cancelled before a new one starts.
     */
    private ValueAnimator buttonGuidelineValueAnimator;

    public UpgradeType getUpgradeType() {
        return upgradeType;
    }

    private int nextValue;

    public int getNextValue() {
        return nextValue;
    }

    private int currentValue;

    public int getCurrentValue() {
        return currentValue;
    }

    private BigDecimal nextCost;

    public BigDecimal getNextCost() {
        return nextCost;
    }

    /**
     * Position in upgradeCosts of the next purchase; it starts at the stage's stored index and
     * rises by one per purchase.
     */
    private int upgradeCostIndex;

    /**
     * Last balance passed to updateFromBalance; it is null until then, which canAffordNextUpgrade
     * treats as unaffordable.
     */
    private BigDecimal balance;

    private List<BigDecimal> upgradeCosts;

    public IUpgradeLayout listener;

    public UpgradeLayout(Context context) {
        super(context);

        setup(context);
    }

    public UpgradeLayout(Context context, AttributeSet attrs){
        super(context, attrs);

        setup(context);
    }

    private void setup(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater         = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.upgrade, this, true);

        layout                          = (ConstraintLayout) this.getChildAt(0);
        buttonConstraintLayout          = layout.findViewById(R.id.upgrade_button_constraint_layout);
        buttonGuideline                 = layout.findViewById(R.id.upgrade_button_guideline);
        buttonFillView                  = layout.findViewById(R.id.upgrade_button_fill_view);
        iconImageView                   = layout.findViewById(R.id.upgrade_icon_image_ivew);
        titleTextView                   = layout.findViewById(R.id.upgrade_title_text_view);
        amountTextView                  = layout.findViewById(R.id.upgrade_amount_text_view);
        costTextView                    = layout.findViewById(R.id.upgrade_cost_text_view);
        disclaimerTextView              = layout.findViewById(R.id.upgrade_disclaimer_text_view);

        // Registering as the button's listener routes its clicks to superConstraintLayoutDidClick.
        buttonConstraintLayout.listener = this;

        setTheme();
    }

    public void setUpgradeButtonClickListener(IUpgradeLayout listener) {
        this.listener = listener;
    }

    /**
     * The dark brown theme colour is used for the button stroke, the rounded button background,
     * the disclaimer text and the fill view.
     */
    public void setTheme() {
        int themeDarkBrown = Colors.themeDarkBrown();

        buttonConstraintLayout.strokeColor = themeDarkBrown;

        themeButtonConstraintLayout();

        disclaimerTextView.setTextColor(themeDarkBrown);

        buttonFillView.setBackgroundColor(Colors.themeDarkBrown());
    }

    private void cancelButtonGuidelineValueAnimator() {
        if (null != buttonGuidelineValueAnimator) {
            buttonGuidelineValueAnimator.cancel();

            buttonGuidelineValueAnimator = null;
        }
    }

    private void setButtonGuidelineValueAnimator(ValueAnimator valueAnimator) {
        // Cancelling first stops two animators from driving the same guideline at once.
        cancelButtonGuidelineValueAnimator();

        buttonGuidelineValueAnimator = valueAnimator;
    }

    private void setButtonIntervalFull(float interval) {
        // The guideline is animated with one minus the covered fraction, so a balance covering a
        // quarter of the cost passes 0.75.
        setButtonGuidelineValueAnimator(AnimationUtilities.animateGuideline(buttonGuideline, 1.0f - interval, 1.0f));

        // A full interval means the upgrade is affordable: the fill view hides and the button
        // turns blue. Otherwise the fill shows over a light brown button.
        if (1.0f == interval) {
            buttonFillView.setVisibility(View.INVISIBLE);
            buttonConstraintLayout.getChildAt(0).setBackgroundColor(Colors.themeBlue());
        } else {
            buttonFillView.setVisibility(View.VISIBLE);
            buttonConstraintLayout.getChildAt(0).setBackgroundColor(Colors.themeLightBrown());
        }

        // Setting a plain colour above can replace the button's background, so the rounded-corner
        // background is applied again afterwards.
        themeButtonConstraintLayout();
    }

    private void themeButtonConstraintLayout() {
        Utilities.setToRoundedCornerBackground(buttonConstraintLayout.getChildAt(0), buttonConstraintLayout.getRoundCornersFactor(), Colors.themeDarkBrown());
    }

    @Override
    public void superConstraintLayoutDidAdjustMargins(SuperConstraintLayout layout) {
    }

    @Override
    public void superConstraintLayoutDidClick(SuperConstraintLayout layout) {
        if (null != listener) {
            // The switch reads upgradeType, so initialize must have run before a click is handled.
            switch (upgradeType) {
                case AUTOMINER:
                    listener.upgradeLayoutDidClickUpgradeAutominers(this);
                    break;
                case ORE:
                    listener.upgradeLayoutDidClickUpgradeOresMined(this);
                    break;
                case MINE_TIME:
                    listener.upgradeLayoutDidClickUpgradeMineTime(this);
                    break;
            }
        }
    }

    public void initialize(UpgradeType upgradeType, Stage stage) {
        this.upgradeType = upgradeType;

        switch (this.upgradeType) {
            case AUTOMINER:
                currentValue      = stage.autominers;
                upgradeCostIndex  = stage.getAutominersIndex();

                // Only the auto-miner row shows the disclaimer text.
                disclaimerTextView.setVisibility(View.VISIBLE);
                titleTextView.setText("Auto-miners:");
                break;
            case ORE:
                currentValue      = stage.oresMined;
                upgradeCostIndex  = stage.getOresMinedIndex();

                disclaimerTextView.setVisibility(View.INVISIBLE);
                titleTextView.setText("Ores Mined:");
                break;
            case MINE_TIME:
                currentValue      = stage.mineTime;
                upgradeCostIndex  = stage.getMineTimeIndex();

                disclaimerTextView.setVisibility(View.INVISIBLE);
                titleTextView.setText("Mine time:");
                break;
        }

        // Prices depend on the stored planet and this stage's index, and getCosts picks the list
        // for the upgrade type.
        int stageIndex   = stage.stageIndex();

        upgradeCosts = new ArrayList<>();

        PlanetData planetData = PlanetData.getPlanetData(getContext(), StorageManager.planet());

        List<String> costs = getCosts(planetData, stageIndex);

        for (String cost: costs) {
            // Prices arrive as decimal strings and are parsed exactly into BigDecimal; a malformed
            // string throws NumberFormatException.
            upgradeCosts.add(new BigDecimal(cost));
        }

        // Next value and cost must exist before updateTextViews, which chooses between a price and
        // the no-more-upgrades texts based on nextCost.
        generateCostAndValue();

        updateTextViews();
    }

    public void generateCostAndValue() {
        nextValue = generateNextValue();
        nextCost  = generateNextCost();
    }

    private void updateTextViews() {
        if (null != nextCost) {
            if (upgradeType == UpgradeType.MINE_TIME) {
                amountTextView.setText(Utilities.secondsAsString(nextValue));
            } else {
                amountTextView.setText(String.valueOf(nextValue));
            }

            costTextView.setText(Utilities.toSuffixFormat(nextCost));
        } else {
            String[] texts = getNoMoreUpgradesTexts();

            amountTextView.setText(texts[0]);
            costTextView.setText(texts[1]);
        }
    }

    private List<String> getCosts(PlanetData planetData, int stageIndex) {
        List<String> list;

        switch (upgradeType) {
            case AUTOMINER:
                list = planetData.autominersIncrementalPricesForStageAtIndex(stageIndex);
                break;
            case ORE:
                list = planetData.oresMinedIncrementalPricesForStageAtIndex(stageIndex);
                break;
            case MINE_TIME:
                list = planetData.mineTimeIncrementalPricesForStageAtIndex(stageIndex);
                break;
            default:
                list = null;
        }

        return list;
    }

    private BigDecimal generateNextCost() {
        BigDecimal result;

        // Auto-miners also stop at the cap from ABManager.maxAutominers(); e.g. with a cap of 5
        // and index 5 this yields null even if more prices exist.
        if (upgradeType == UpgradeType.AUTOMINER && upgradeCostIndex >= ABManager.maxAutominers()) {
            result = null;
        } else if (upgradeCostIndex <upgradeCosts.size()) {
            result = upgradeCosts.get(upgradeCostIndex);
        } else {
            result = null;
        }

        return result;
    }

    private int generateNextValue() {
        int result = 0;

        switch (upgradeType) {
            case AUTOMINER:
                // Auto-miners rise by exactly one per purchase.
                result = currentValue + 1;
                break;
            case ORE:
                // Ores grow by about 10% after adding one, rounded up: 10 becomes ceil(11 times
                // 1.1) = 13.
                result = (int) Math.ceil((currentValue + 1.0f) * 1.1f);
                break;
            case MINE_TIME:
                // Mine time shrinks to 40%, rounded down: 30 becomes 12, and any value below 3
                // becomes 0.
                result = (int) Math.floor(currentValue * 0.4f);
                break;
        }

        return result;
    }

    /**
     * These texts are shown when nextCost is null: the amount label comes first and the cost label
     * second.
     */
    private String[] getNoMoreUpgradesTexts() {
        String[] result;

        switch (upgradeType) {
            case AUTOMINER:
                result = new String[]{"MAXED", "--"};
                break;
            case ORE:
                result = new String[]{"MAXED", "--"};
                break;
            case MINE_TIME:
                result = new String[]{"INSTANT", "--"};
                break;
            default:
                result = new String[]{"", ""};
        }

        return result;
    }

    public void updateFromBalance(BigDecimal balance) {
        this.balance = balance;

        BigDecimal nextCost = getNextCost();

        // With nothing left to buy, the button stops changing alpha on press, turns grey and sets
        // its guideline to 1.0.
        if (nextCost == null) {
            this.buttonConstraintLayout.setAdjustAlphaOnPress(false);
            buttonConstraintLayout.getChildAt(0).setBackgroundColor(Colors.lightGrayColor());
            themeButtonConstraintLayout();
            Utilities.setGuidelineGuidePercent(buttonGuideline, 1.0f);
        } else {
            this.buttonConstraintLayout.setAdjustAlphaOnPress(true);

            if (canAffordNextUpgrade()) {
                setButtonIntervalFull(1.0f);
            } else {
                // DECIMAL32 limits the quotient to 7 significant digits, which avoids the
                // ArithmeticException an exact divide throws for non-terminating results such as
                // 1/3. For example, a balance of 250 against a cost of 1000 gives 0.25.
                BigDecimal interval = balance.divide(nextCost, MathContext.DECIMAL32);

                setButtonIntervalFull(interval.floatValue());
            }
        }
    }

    private boolean canAffordNextUpgrade() {
        // compareTo ignores scale, so a balance of 100.0 affords a cost of 100.00.
        return null != balance && balance.compareTo(getNextCost()) >= 0;
    }

    public void purchaseUpgrade(BigDecimal currentBalance) {
        // Order matters: currentValue takes the old nextValue before regeneration, because
        // generateNextValue works from currentValue. For example, ores at 10 become 13, and the
        // next shown value becomes ceil(14 times 1.1) = 16.
        this.upgradeCostIndex++;
        this.currentValue = nextValue;
        generateCostAndValue();
        updateTextViews();
        // The button is redrawn last so its fill compares the new, higher cost with the balance
        // after paying.
        updateFromBalance(currentBalance);
    }

    public boolean canUpgrade() {
        boolean result = false;

        // Both an available upgrade and a recorded balance at least equal to its cost are
        // required.
        if (getNextCost() != null && canAffordNextUpgrade()) {
            result = true;
        }

        return  result;
    }
}
