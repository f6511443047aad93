/*
 * Describes a coin action as display text: with the crystals flag set it shows fixed wording,
 * otherwise it renders a mining duration and a crystal cost. The private constructor leaves the
 * static factory as the only way to build one, and that factory sets the flag.
 */
package com.rendavex.minimine.models;

public class ActionCoin implements ActionItem {

    // MARK: - Instance variables

    private boolean getMoreCrystals;
    private long miningDurationMillis;
    private int cost;

    // MARK: - Constructor

    public static ActionCoin getMoreCrystalsActionCoin() {
        return new ActionCoin(true);
    }

    private ActionCoin(boolean getMoreCrystals) {
        this.getMoreCrystals = getMoreCrystals;
    }

    // MARK: - Accessors

    public boolean isGetMoreCrystals() {
        return getMoreCrystals;
    }

    public long getMiningDurationMillis() {
        return miningDurationMillis;
    }

    public int getCost() {
        return cost;
    }

    // MARK: - ActionItem interface implementation

    @Override
    public String getTitle() {
        String title;
        if (getMoreCrystals) {
            title = "Get more crystals?";
        } else {
            // Integer division truncates to whole hours, so 5,400,000 ms gives 1 hour and anything
            // under an hour reads "0 hours".
            long durationHours = (miningDurationMillis / 1000 / 60 / 60);
            // From 24 hours up the title counts whole days instead, e.g. 90,000,000 ms is 25 hours
            // and reads "1 day of mining, instantly".
            if (durationHours >= 24) {
                long durationDays = (durationHours / 24);
                title = durationDays + " day" + (durationDays != 1 ? "s" : "") + " of mining, instantly";
            } else {
                title = durationHours + " hour" + (durationHours != 1 ? "s" : "") + " of mining, instantly";
            }
        }
        return title;
    }

    @Override
    public String getDescription() {
        // A cost of exactly 1 reads "(Cost: 1 crystal)"; any other value, 0 included, takes the
        // plural.
        return getMoreCrystals ? "(Crystals make life easier)" : "(Cost: " + cost + " crystal" + (cost != 1 ? "s" : "") + ")";
    }
}
