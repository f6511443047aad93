/*
 * Pages between a home page at index 0 and stage pages, driven by swipes and taps rather than the
 * ViewPager's own dragging, since both touch handlers return false. Swipes move to the next or
 * previous page, skipping sacrificed stages, and toggle a stage's upgrades. A tap-up is forwarded
 * to the current stage. One shared StageSelectLayout is parked in the external holder during page
 * changes and placed inside the current stage once scrolling stops. goToPage records lastPage so
 * the idle callback can notify the page that was left. The adapter must be a MiniminePagerAdaptor,
 * because every lookup casts to it.
 */
package com.rendavex.minimine.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.rendavex.minimine.adaptors.MiniminePagerAdaptor;
import com.rendavex.minimine.helpers.AnimationUtilities;
import com.rendavex.minimine.helpers.Utilities;
import com.rendavex.minimine.layouts.HomeLayout;
import com.rendavex.minimine.layouts.IStageSelectLayout;
import com.rendavex.minimine.layouts.StageLayout;
import com.rendavex.minimine.layouts.StageSelectLayout;
import com.rendavex.minimine.listeners.OnSwipeTouchListener;

import java.lang.reflect.Field;

public class MinimineViewPager extends ViewPager implements IStageSelectLayout {

    private StageSelectLayout stageSelectLayout;
    private ConstraintLayout stageSelectLayoutHolder;

    /**
     * The page that was current before the last goToPage. It is read when scrolling settles so
     * that page gets its stop-being-current callback.
     */
    private int lastPage;
    /**
     * The highest index goToPage accepts. It is refreshed from the adapter whenever setAdapter or
     * updateMaxAvailablePage runs.
     */
    private int maxAvailablePage;

    public MinimineViewPager(Context context) {
        super(context);
        setup();
    }

    public MinimineViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public StageLayout getCurrentStageLayout() {
        return getStageLayoutAtIndex(getCurrentItem());
    }

    public HomeLayout getHomeLayout() {
        ViewGroup layout = ((MiniminePagerAdaptor)getAdapter()).getViewGroupAt(0);
        if (layout instanceof HomeLayout) {
            return (HomeLayout)layout;
        }
        return null;
    }

    public StageLayout getStageLayoutAtIndex(int index) {
        MiniminePagerAdaptor adaptor = (MiniminePagerAdaptor) getAdapter();
        ViewGroup layout = adaptor.getViewGroupAt(index);
        if (layout instanceof StageLayout) {
            return (StageLayout) layout;
        }
        return null;
    }

    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        updateMaxAvailablePage();
    }

    public void setStageSelectLayoutHolder(ConstraintLayout stageSelectLayoutHolder) {
        this.stageSelectLayoutHolder = stageSelectLayoutHolder;
        // Posting defers the work until after layout, so the stage bounds read here are measured
        // rather than zero. The holder starts sized to page 1, and the stage select is added
        // invisible.
        post(new Runnable() {
            @Override
            public void run() {
                updateStageSelectHolderBoundsToStageLayoutAtPosition(1);
                stageSelectLayout.setAlpha(0f);
                Utilities.addChildMatchParent(MinimineViewPager.this.stageSelectLayoutHolder, stageSelectLayout);
            }
        });
    }

    private void setup() {
        setupStageSelectLayout();
        updateScrollSpeed();

        setupListeners();
    }

    public void updateMaxAvailablePage() {
        maxAvailablePage = ((MiniminePagerAdaptor) getAdapter()).getMaxAvailablePage();
    }

    private void setupListeners() {
        setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            public void onSwipeRight() {
                MinimineViewPager.this.goToPreviousPage();
            }
            public void onSwipeLeft() {
                MinimineViewPager.this.goToNextPage();
            }
            public void onSwipeUp() {
                // Upward and downward swipes only affect stage pages; on the home page
                // getCurrentStageLayout returns null and nothing happens.
                StageLayout stageLayout = getCurrentStageLayout();
                if (stageLayout != null) {
                    stageLayout.showUpgrades(true, true);
                }
            }
            public void onSwipeDown() {
                StageLayout stageLayout = getCurrentStageLayout();
                if (stageLayout != null) {
                    stageLayout.showUpgrades(false, true);
                }
            }
            @Override
            public void onTapDown(int xpos, int ypos) { }
            @Override
            public void onTapUp(int xpos, int ypos) {
                StageLayout stageLayout = getCurrentStageLayout();
                if (stageLayout != null) {
                    stageLayout.handleOnTapUp(xpos, ypos);
                }
            }
        });

        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Reparenting waits for SCROLL_STATE_IDLE so the stage select moves into the new
                // stage only after the page animation finishes. Until then it stays in the holder
                // that updateStageSelectHolder put it in.
                if (state == SCROLL_STATE_IDLE) {
                    StageLayout stageLayout = getCurrentStageLayout();
                    if (stageLayout != null) {
                        if (stageLayout.canShowStageSelect()) {
                            stageLayout.addStageSelectLayout(stageSelectLayout);
                        } else {
                            Utilities.removeFromParent(stageSelectLayout);
                        }
                        stageLayout.onDidBecomeCurrentItem();
                    } else {
                        Utilities.removeFromParent(stageSelectLayout);
                    }

                    // lastPage was set by goToPage before the scroll began. If it is the home
                    // page, it is not a StageLayout and gets no callback.
                    StageLayout lastStageLayout = getStageLayoutAtIndex(lastPage);
                    if (lastStageLayout != null) {
                        lastStageLayout.onDidStopBeingCurrentItem();
                    }
                }
            }
        });
    }

    public void addStageSelectLayoutToCurrentPage() {
        StageLayout stageLayout = getCurrentStageLayout();
        if (stageLayout != null && stageSelectLayout != null) {
            stageLayout.addStageSelectLayout(stageSelectLayout);
            stageSelectLayout.setAlpha(1f);
        }
    }

    public StageSelectLayout getStageSelectLayout() {
        return stageSelectLayout;
    }

    public void setupStageSelectLayout() {
        // Clean up old layout
        if (stageSelectLayout != null) {
            Utilities.removeFromParent(stageSelectLayout);
            // Clearing the old listener stops a discarded layout from still driving page changes
            // through stageSelectLayoutDidSelectAtIndex.
            stageSelectLayout.listener = null;
        }

        // Setup layout
        stageSelectLayout = new StageSelectLayout(this.getContext());
        stageSelectLayout.listener = this;
    }

    private void updateScrollSpeed() {
        try{
            // Replaces the ViewPager's private scroller field through reflection so page changes
            // use FixedSpeedScroller's timing. If the field is missing or inaccessible, the
            // exception is swallowed and the default scroller remains.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(), new DecelerateInterpolator());

            mScroller.set(this, scroller);
        } catch (Exception e){}
    }

    public void ensureStageSelectLayoutIsChildOfStageLayout() {
        StageLayout stageLayout = getCurrentStageLayout();
        // A non-stage current page, or a stage select already inside the stage, needs no change.
        if (stageLayout == null || stageLayout.stageSelectLayoutIsChild()) {
            return; 
        }
        stageLayout.addStageSelectLayout(stageSelectLayout);
    }

    private Rect getBoundsInParentOfStageSelectHolderAtPosition(int position) {
        StageLayout newPageStageLayout = getStageLayoutAtIndex(position);
        // Gives the stage select area's rectangle in the coordinates of the holder's parent, so it
        // can be copied straight into the holder's margins. It returns null for the home page or
        // any other page that is not a stage.
        return (newPageStageLayout != null) ? newPageStageLayout.getStageSelectConstraintLayoutRectInViewGroup((ViewGroup) stageSelectLayoutHolder.getParent()) : null;
    }

    private void updateStageSelectHolderBoundsToStageLayoutAtPosition(int position) {
        Rect bounds = getBoundsInParentOfStageSelectHolderAtPosition(position);
        if (bounds != null) {
            ConstraintLayout.LayoutParams lp = ((ConstraintLayout.LayoutParams) stageSelectLayoutHolder.getLayoutParams());
            lp.topMargin = bounds.top;
            lp.height = bounds.height();
            stageSelectLayoutHolder.setLayoutParams(lp);
        }
    }

    private void updateStageSelectHolder(int oldPage, int newPage) {
        // Moving to the home page keeps the holder sized to the page being left. For example,
        // going from page 3 to page 0 uses page 3's bounds.
        int pageToUpdateBoundsTo = newPage == 0 ? oldPage : newPage;

        updateStageSelectHolderBoundsToStageLayoutAtPosition(pageToUpdateBoundsTo);

        StageLayout newPageStageLayout = getStageLayoutAtIndex(newPage);
        StageLayout oldPageStageLayout = getStageLayoutAtIndex(oldPage);
        boolean hasParent = stageSelectLayout.getParent() != null;

        if (newPageStageLayout != null && newPageStageLayout.canShowStageSelect()) {
            // Leaving the home page while the stage select still has a parent detaches it first,
            // so it fades in rather than appearing at once.
            if (oldPage == 0 && hasParent) {
                Utilities.removeFromParent(stageSelectLayout);
                hasParent = false;
            }

            if (!hasParent) {
                AnimationUtilities.fadeIn(stageSelectLayout);
            } else if (oldPageStageLayout != null && oldPageStageLayout.isShowingUpgrades()) {
                updateStageSelectHolderBoundsToStageLayoutAtPosition(oldPage);

                Rect bounds = getBoundsInParentOfStageSelectHolderAtPosition(newPage);

                if (bounds != null) {
                    AnimationUtilities.animateTopMargin(stageSelectLayoutHolder, bounds.top, AnimationUtilities.defaultAnimationDuration());
                }
            }
            Utilities.addChildMatchParent(stageSelectLayoutHolder, stageSelectLayout);
        } else if (hasParent) {
            Utilities.addChildMatchParent(stageSelectLayoutHolder, stageSelectLayout);
            if (oldPageStageLayout != null && oldPageStageLayout.isShowingUpgrades()) {
                Utilities.removeFromParent(stageSelectLayout);
            } else {
                AnimationUtilities.fadeOut(stageSelectLayout);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    public boolean isOnFirstPage() {
        return getCurrentItem() == 0;
    }

    public void goToFirstPage() {
        goToPage(0);
    }

    public void goToNextPage() {
        int i = getCurrentItem();
        // Walks forward past sacrificed stages, stopping at the first non-stage or unsacrificed
        // page, or at maxAvailablePage. For example, from page 2 with max 5 and only stage 3
        // sacrificed, it lands on 4. If every later stage is sacrificed, it lands on max.
        while (i < maxAvailablePage) {
            i += 1;
            StageLayout layout = getStageLayoutAtIndex(i);
            if (layout == null || !layout.getStage().isSacrificed) {
                break;
            }
        }
        goToPage(i);
    }

    public void goToPreviousPage() {
        int i = getCurrentItem();
        // Mirrors goToNextPage going backwards. Since index 0 is not a StageLayout, the walk
        // always stops there at the latest.
        while (i > 0) {
            i -= 1;
            StageLayout layout = getStageLayoutAtIndex(i);
            if (layout == null || !layout.getStage().isSacrificed) {
                break;
            }
        }
        goToPage(i);
    }

    public void goToPage(int page) {
        goToPage(page, true);
    }

    public void goToPage(int page, boolean animation) {
        if (getCurrentItem() == 0 && page > 0) {
            // need to ensure stage select buttons are laid out
            stageSelectLayout.layoutStageSelectIfNeeded();
        }

        // Moves to the same page or out of the range 0 to maxAvailablePage are ignored, so no
        // callbacks or holder changes happen for them.
        if (page != getCurrentItem() && page >= 0 && page <= maxAvailablePage) {
            lastPage = getCurrentItem();

            // The holder update and the callbacks below run before setCurrentItem, while
            // getCurrentItem still returns the old page. onWillBecomeCurrentItem therefore
            // receives the index being left.
            updateStageSelectHolder(getCurrentItem(), page);
            StageLayout currentStageLayout = getStageLayoutAtIndex(getCurrentItem());
            if (currentStageLayout != null) {
                currentStageLayout.onWillStopBeingCurrentItem();
            }
            StageLayout newCurrentStageLayout = getStageLayoutAtIndex(page);
            if (newCurrentStageLayout != null) {
                newCurrentStageLayout.onWillBecomeCurrentItem(getCurrentItem());
            }

            setCurrentItem(page, animation);
            // Highlights the stage select button for the target page so it matches the page being
            // shown.
            stageSelectLayout.selectStageSelectButtonLayoutAtIndex(page);
        }
    }

    @Override
    public void stageSelectLayoutDidSelectAtIndex(int page) {
        goToPage(page);
    }

}
