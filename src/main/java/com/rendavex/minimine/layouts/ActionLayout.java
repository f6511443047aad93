/*
 * Builds a full-screen overlay that lists coin packs, crystal products or multiplier settings as
 * rows of ActionListItemLayout. The caller must call setType before showInView, because
 * updateTitle and layoutIfNeeded both switch on the type. showInView attaches the view, fades it
 * in and builds the rows once. Row heights come from the nav bar's measured height, so the build
 * is posted for later when that height is still 0. Rows report switch changes back through
 * actionListItemLayoutSwitchDidChange, which refreshes the title and forwards the event to
 * listener.
 */
package com.rendavex.minimine.layouts;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.SkuDetails;
import com.rendavex.minimine.R;
import com.rendavex.minimine.helpers.AnimationUtilities;
import com.rendavex.minimine.helpers.Colors;
import com.rendavex.minimine.helpers.GameUtilities;
import com.rendavex.minimine.helpers.Utilities;
import com.rendavex.minimine.models.ActionCoin;
import com.rendavex.minimine.models.ActionCrystal;
import com.rendavex.minimine.models.ActionMulti;
import com.rendavex.minimine.singletons.ABManager;
import com.rendavex.minimine.singletons.InAppBillingManager;
import com.rendavex.minimine.views.AutoTextSizeTextView;
import com.rendavex.minimine.views.SuperConstraintLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ActionLayout extends LinearLayout implements IActionListItemLayout {
    private ConstraintLayout layout;
    private Guideline actionTopGuideline;
    private SuperConstraintLayout containerLayout;
    private ConstraintLayout navBar;
    private Button doneButton;
    private ConstraintLayout mainLayout;
    private TextView titleTextView;
    public IActionLayout listener;
    private ActionLayoutType type;
    /**
     * Rows in the order they were added, so getLayoutAtIndex(i) returns the row built with index
     * i. It stays null until one of the _layoutFor methods runs.
     */
    private List<ActionListItemLayout> itemLayouts;
    /**
     * Set only by _layoutForMulti when a row has the video ad type, so it stays null for coin and
     * crystal panels.
     */
    private ActionListItemLayout videoBoostItemLayout;

    public enum ActionLayoutType {NONE, COINS, CRYSTALS, MULTI}

    public ActionLayout(Context context) {
        super(context);
        setup(context);
    }

    public ActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        // A clickable view consumes touches, so taps on the overlay do not reach the views
        // underneath it.
        setClickable(true);

        setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.action, this, true);
        // The inflated action layout is attached to this view as its first child, so child 0 is
        // its root.
        layout = (ConstraintLayout)getChildAt(0);

        actionTopGuideline = layout.findViewById(R.id.action_top_guideline);
        containerLayout = layout.findViewById(R.id.action_container_layout);
        navBar = layout.findViewById(R.id.action_nav_bar_layout);
        mainLayout = layout.findViewById(R.id.action_main_layout);
        titleTextView = layout.findViewById(R.id.action_title_text_view);
        doneButton = layout.findViewById(R.id.action_done_button);

        // The container's corner radius is a tenth of the nav bar height. For example, a 100 px
        // bar gives a 10 px radius.
        containerLayout.setRoundCornersRadius(Utilities.getHeight(navBar) * 0.1f);
        Utilities.setToRoundedCornerBackground(doneButton);
    }

    /**
     * The title is set before the view is attached. The alpha is set to 0 first so the fade starts
     * from invisible. The rows are built last.
     */
    public void showInView(ViewGroup view, InAppBillingManager inAppBillingManager) {
        updateTitle();
        Utilities.addChildMatchParent(view, this);

        setAlpha(0f);
        AnimationUtilities.fadeIn(this);

        layoutIfNeeded(inAppBillingManager);
    }

    /**
     * NONE leaves whatever text the title already has. MULTI reads
     * GameUtilities.currentMultiplier() on each call, which is why the switch callback calls this
     * method again.
     */
    private void updateTitle() {
        switch(type) {
            case NONE:
                // N/A
                break ;
            case COINS:
                titleTextView.setText("Coins");
                break;
            case CRYSTALS:
                titleTextView.setText("Crystals");
                break;
            case MULTI: {
                titleTextView.setText("Multiplier: " + GameUtilities.currentMultiplier());
                break;
            }
        }
    }

    private void layoutIfNeeded(InAppBillingManager inAppBillingManager) {
        // Rows are built only while mainLayout is empty. Showing the same instance again reuses
        // the rows it already has.
        if (mainLayout.getChildCount() <= 0) {
            switch(type) {
                case NONE:
                    // N/A
                    break ;
                case COINS:
                    layoutForCoins();
                    break;
                case CRYSTALS:
                    layoutForCrystals(inAppBillingManager);
                    break;
                case MULTI: {
                    layoutForMulti();
                    break;
                }
            }
        }
    }

    public void setType(ActionLayoutType type) {
        this.type = type;
    }

    /**
     * Only valid after a layout pass has filled itemLayouts. In the coin panel, index
     * actions.size() is the "Get More" row.
     */
    public ActionListItemLayout getLayoutAtIndex(int index) {
        return itemLayouts.get(index);
    }

    private void layoutForCoins() {
        // Row sizes depend on the nav bar's height, which is 0 until the view has been laid out.
        // In that case the build is posted to run later on the UI thread.
        int defaultItemHeight = navBar.getHeight();

        if (defaultItemHeight > 0) {
            _layoutForCoins();
        } else {
            this.post(new Runnable() {
                @Override
                public void run() {
                    _layoutForCoins();
                }
            });
        }
    }

    /**
     * Reads coin_purchases.json as a list of ActionCoin. It adds one row per entry, then a
     * description text and a final "Get More" row, all stacked by absolute top margin.
     */
    private void _layoutForCoins() {
        // read json file
        String json = Utilities.loadStringFromAsset(getContext(), "coin_purchases.json");

        Gson gson = new Gson();
        Type listType = new TypeToken<List<ActionCoin>>(){}.getType();
        List<ActionCoin> actions = gson.fromJson(json, listType);

        itemLayouts = new ArrayList<>();

        int defaultItemHeight = navBar.getHeight();
        int tallItemHeight = (int)(defaultItemHeight * 1.5f);
        int itemHeight = defaultItemHeight;

        // Room is reserved for actions.size() + 3 slots, since the text takes 1.5 slots and "Get
        // More" takes 1. For example, with a 100 px nav bar, 4 actions and a 600 px body, 700 >
        // 600 gives rows of 600 / 7 = 85 px. A 1200 px body gives 1050 < 1200, so rows become 150
        // px. A 1000 px body keeps 100 px.
        if ((actions.size() + 3) * itemHeight > mainLayout.getHeight()) {
            itemHeight = mainLayout.getHeight() / (actions.size() + 3);
        } else if ((actions.size() + 3) * tallItemHeight < mainLayout.getHeight()) {
            itemHeight = tallItemHeight;
        }

        int topMargin = 0;

        for (int i = 0; i < actions.size(); i++) {
            ActionCoin action = actions.get(i);
            // The index is stored as the tag of the row's controls, and each row sits below the
            // previous one through topMargin.
            ActionListItemLayout itemLayout = new ActionListItemLayout(getContext(), i);
            itemLayout.listener = this;

            Utilities.addChild(mainLayout,
                    itemLayout,
                    0,
                    topMargin,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    itemHeight);

            itemLayout.setActionCoin(action);

            itemLayout.setButtonRightDrawable(R.drawable.crystal);

            // Buttons are widened only when the taller row height was chosen.
            if (itemHeight == tallItemHeight) {
                itemLayout.makeButtonWide();
            }

            topMargin += itemHeight;

            itemLayouts.add(itemLayout);
        }

        // bottom text view
        AutoTextSizeTextView textView = new AutoTextSizeTextView(getContext());
        textView.setText("Purchasing one of the above options will temporarily place 12 autominers on every mine you have unlocked, and then perform X hours worth of mining, insantly. (That's A LOT of coins!) The new autominers are removed afterwards.");
        textView.setTextColor(Colors.darkGrayColor());
        Utilities.setTextSizeDP(textView, 10);

        // The description takes one and a half row heights, placed directly under the last coin
        // row with 8 dp side margins.
        int bottomHeight = (int)(itemHeight * 1.5);
        int leftRightMargin = Utilities.convertDPToPixels(getContext(), 8);
        Utilities.addChild(mainLayout,
                textView,
                leftRightMargin,
                topMargin,
                mainLayout.getWidth() - (2 * leftRightMargin),
                bottomHeight);

        topMargin += bottomHeight;

        // add more crystals
        ActionCoin action = ActionCoin.getMoreCrystalsActionCoin();
        // The "Get More" row takes the next index after the JSON rows, so indices stay contiguous
        // in itemLayouts.
        ActionListItemLayout itemLayout = new ActionListItemLayout(getContext(), actions.size());
        itemLayout.listener = this;

        Utilities.addChild(mainLayout,
                itemLayout,
                0,
                topMargin,
                ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight);

        itemLayout.setActionCoin(action);
        // A value of 0 clears any compound drawable, so this row has no crystal icon.
        itemLayout.setButtonRightDrawable(0);

        itemLayouts.add(itemLayout);

        // Runs after itemLayouts is filled so every new row is recoloured.
        setTheme();
    }

    private void layoutForCrystals(InAppBillingManager inAppBillingManager) {
        int defaultItemHeight = navBar.getHeight();

        if (defaultItemHeight > 0) {
            _layoutForCrystals(inAppBillingManager);
        } else {
            this.post(new Runnable() {
                @Override
                public void run() {
                    _layoutForCrystals(inAppBillingManager);
                }
            });
        }
    }

    /**
     * Builds one row per billing product, pairing product i with ABManager.crystalsAmount(i).
     */
    private void _layoutForCrystals(InAppBillingManager inAppBillingManager) {
        itemLayouts = new ArrayList<>();

        int defaultItemHeight = navBar.getHeight();
        int tallItemHeight = (int)(defaultItemHeight * 1.5f);
        int itemHeight = defaultItemHeight;

        // Sizing uses the product count with no extra slots. With zero products the first test is
        // false, the tall height is chosen and no rows are made, so no division by zero occurs.
        if (inAppBillingManager.getNumberOfProducts() * itemHeight > mainLayout.getHeight()) {
            itemHeight = mainLayout.getHeight() / inAppBillingManager.getNumberOfProducts();
        } else if (inAppBillingManager.getNumberOfProducts() * tallItemHeight < mainLayout.getHeight()) {
            itemHeight = tallItemHeight;
        }

        int topMargin = 0;
        for (int i = 0; i < inAppBillingManager.getNumberOfProducts(); i++) {
            SkuDetails skuDetails = inAppBillingManager.getProduct(i);

            ActionListItemLayout itemLayout = new ActionListItemLayout(getContext(), i);
            itemLayout.listener = this;

            Utilities.addChild(mainLayout,
                    itemLayout,
                    0,
                    topMargin,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    itemHeight);

            itemLayout.setActionCrystal(new ActionCrystal(skuDetails, ABManager.crystalsAmount(i)));
            itemLayout.setButtonRightDrawable(0);

            topMargin += itemHeight;

            itemLayouts.add(itemLayout);
        }

        setTheme();
    }

    private void layoutForMulti() {
        int defaultItemHeight = navBar.getHeight();

        if (defaultItemHeight > 0) {
            _layoutForMulti();
        } else {
            this.post(new Runnable() {
                @Override
                public void run() {
                    _layoutForMulti();
                }
            });
        }
    }

    /**
     * Reads multi.json as a list of ActionMulti. Gap entries take vertical space but get no row.
     */
    private void _layoutForMulti() {
        // read json file
        String json = Utilities.loadStringFromAsset(getContext(), "multi.json");

        Gson gson = new Gson();
        Type listType = new TypeToken<List<ActionMulti>>(){}.getType();
        List<ActionMulti> actions = gson.fromJson(json, listType);

        itemLayouts = new ArrayList<>();

        int defaultItemHeight = navBar.getHeight();
        int tallItemHeight = (int)(defaultItemHeight * 1.5f);
        int itemHeight = defaultItemHeight;

        // One extra slot beyond the entry count is reserved, and gap entries count toward the
        // total.
        if ((actions.size() + 1) * itemHeight > mainLayout.getHeight()) {
            itemHeight = mainLayout.getHeight() / (actions.size() + 1);
        } else if ((actions.size() + 1) * tallItemHeight < mainLayout.getHeight()) {
            itemHeight = tallItemHeight;
        }

        int topMargin = 0;

        // Row indices count only non-gap entries, while topMargin advances for every entry. For
        // example, [A, gap, B] gives A index 0 at top 0 and B index 1 at top 2 × itemHeight.
        int index = 0;
        for (int i = 0; i < actions.size(); i++) {
            ActionMulti action = actions.get(i);

            if (!action.isGap()) {
                ActionListItemLayout itemLayout = new ActionListItemLayout(getContext(), index);
                itemLayout.listener = this;

                index++;

                Utilities.addChild(mainLayout,
                        itemLayout,
                        0,
                        topMargin,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        itemHeight);

                itemLayout.setActionMulti(action);

                itemLayouts.add(itemLayout);

                // The video ad row is kept so its video boost countdown can be refreshed later.
                if (action.getMultiType() == ActionMulti.MultiTypeVideoAd) {
                    videoBoostItemLayout = itemLayout;
                }
            }

            topMargin += itemHeight;
        }

        setTheme();
        // Called after the rows exist so the countdown on the video ad row shows right away.
        updateVideoBoost();
    }

    /**
     * Recolours the nav bar and the done button, and restyles the rows only once they have been
     * built.
     */
    public void setTheme() {
        int color = Colors.themeDarkBrown();

        navBar.setBackgroundColor(color);
        doneButton.setTextColor(color);

        if (itemLayouts != null) {
            for (ActionListItemLayout layout : itemLayouts) {
                layout.setTheme();
            }
        }
    }

    /**
     * Moves the top guideline to inset pixels from the top by changing guideBegin on its existing
     * layout params.
     */
    public void setTopInset(int inset) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)actionTopGuideline.getLayoutParams();
        params.guideBegin = inset;
    }

    /**
     * Does nothing unless the multiplier panel has been built with a video ad row.
     */
    public void updateVideoBoost() {
        if (videoBoostItemLayout != null) {
            videoBoostItemLayout.updateVideoBoost();
        }
    }

    @Override
    public void actionListItemLayoutSwitchDidChange(ActionListItemLayout layout) {
        updateTitle();
        listener.actionLayoutMultiDidChange(this);
    }
}
