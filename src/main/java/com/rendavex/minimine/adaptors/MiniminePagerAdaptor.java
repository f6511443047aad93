/*
 * Backs a swipeable pager whose page 0 is a HomeLayout and whose later pages are StageLayouts, one
 * for each stage. setStages must run before the pager asks for its count or pages, because
 * getCount, instantiateItem and getMaxAvailablePage all read the stages list, which starts out
 * null. The stage list is the caller's list plus an appended spaceship stage. Each created page is
 * also stored in views by position, so getViewGroupAt can return the page last created there.
 */
package com.rendavex.minimine.adaptors;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.rendavex.minimine.activities.MainActivity;
import com.rendavex.minimine.layouts.HomeLayout;
import com.rendavex.minimine.layouts.StageLayout;
import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.singletons.StorageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page positions are offset by one from stage indices because the home page occupies position 0.
 */
public class MiniminePagerAdaptor extends PagerAdapter {
    private Map<Integer, ViewGroup> views;

    private MainActivity context;
    private List<Stage> stages;
    private List<Stage> stagesWithoutSpaceship;

    public MiniminePagerAdaptor(MainActivity context) {
        views = new HashMap<>();
        this.context = context;
    }

    /**
     * True only on planet 1, for the first stage, while the second stage is still locked. It reads
     * stages.get(1), so the list needs at least two entries; an empty input to setStages gives one
     * entry and makes this throw.
     */
    private boolean shouldShowUpgradesPointerText(Stage stage) {
        return 
            StorageManager.planet() == 1 &&
            stage.stageIndex() == 0 &&
            stages.get(1).isUnlocked == false;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ViewGroup page;
        if (position == 0) {
            page = new HomeLayout(context);
        }
        else {
            StageLayout stageLayout = new StageLayout(context);
            // Position 3, for example, shows stages.get(2).
            Stage stage = stages.get(position - 1);
            stageLayout.setStage(stage);
            if (stage.mustSacrificeEarlierMineToUnlock()) {
                // stageIndexOfStageToSacrifice is a stage index, not a page position, so no
                // minus-one offset applies here.
                stageLayout.setSacrificeStage(stages.get(stage.stageIndexOfStageToSacrifice()));
            }
            stageLayout.listener = context;
            stageLayout.setShowUpgradePointerText(shouldShowUpgradesPointerText(stage));
            page = stageLayout;
        }
        collection.addView(page);
        views.put(position, page);
        return page;
    }

    public ViewGroup getViewGroupAt(int position) {
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return stages.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a plain identity check
        // matches a view to its key.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "" + position;
    }

    /**
     * Returns the 1-based number of the first locked stage, for example 3 when stages are
     * unlocked, unlocked, locked. If no stage is locked, it returns the fixed 12 instead.
     */
    public int getMaxAvailablePage() {
        int page = 0;
        for (Stage stage: stages) {
            page++;
            if (stage.isUnlocked == false) {
                return page;
            }
        }

        return 12; // all pages available
    }

    /**
     * The caller's list is kept as it is for getStagesWithoutSpaceship. The spaceship is appended
     * to a copy, so the caller's list does not grow. For example, 10 stages give 11 here and 12
     * pages in getCount.
     */
    public void setStages(List<Stage> stages) {
        stagesWithoutSpaceship = stages;
        this.stages = new ArrayList<>(stages);
        this.stages.add(Stage.createSpaceshipStage());
    }

    public List<Stage> getStages() {
        return stages;
    }

    public List<Stage> getStagesWithoutSpaceship() {
        return stagesWithoutSpaceship;
    }
}
