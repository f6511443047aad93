/*
 * Pools coin image views so animations can reuse them instead of building new ones. addCoin takes
 * a view from the static plain or frenzy cache, creating one only when that cache is empty. It
 * sizes the view from the layout's width and centres it on the given point. removeCoin detaches
 * the view and returns it to the cache that matches its frenzy flag. A static counter limits how
 * many coins are out at once, so each view returned by addCoin should be passed to removeCoin
 * exactly once.
 */
package com.rendavex.minimine.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rendavex.minimine.R;
import com.rendavex.minimine.helpers.Utilities;

import java.util.ArrayList;
import java.util.List;

public class CoinImageView extends ImageView {
    public static final int MaximumNumberOfAnimatingCoins = 50;

    /**
     * Counts coins handed out by addCoin and not yet returned. The count is shared by every
     * instance and compared against MaximumNumberOfAnimatingCoins.
     */
    private static int numberOfAnimatingCoins;

    private static List<CoinImageView> coinImageViewCache = new ArrayList<>();
    private static List<CoinImageView> coinFrenzyImageViewCache = new ArrayList<>();

    private boolean frenzy;

    public CoinImageView(Context context) {
        super(context);
        setup(context, null);
    }
    public CoinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    private void setFrenzy(boolean frenzy) {
        this.frenzy = frenzy;
        if (frenzy) {
            Utilities.setToImageResourceId(this, R.drawable.coin_frenzy);
        } else {
            Utilities.setToImageResourceId(this, R.drawable.coin);
        }
    }

    private void setup(Context context, AttributeSet attrs) {
    }

    private static CoinImageView createCoinImageView(Context context, boolean frenzy) {
        CoinImageView coinImageView = new CoinImageView(context);
        coinImageView.setFrenzy(frenzy);
        coinImageView.setScaleType(ScaleType.FIT_XY);
        return coinImageView;
    }

    private static int coinSize(ViewGroup viewGroup) {
        // A layout 750 px wide gives an 80 px square coin. The cast truncates any fraction.
        return (int)(0.10666667f * viewGroup.getWidth());
    }

    public static CoinImageView addCoin(ConstraintLayout viewGroup, boolean frenzy, int centerX, int centerY) {
        // Once 50 coins are out, no view is handed out and the caller gets null.
        if (numberOfAnimatingCoins >= MaximumNumberOfAnimatingCoins) {
            return null;
        }
        numberOfAnimatingCoins += 1;
        List<CoinImageView> coinImageViews;
        if (frenzy) {
            coinImageViews = coinFrenzyImageViewCache;
        } else {
            coinImageViews = coinImageViewCache;
        }
        if (coinImageViews.size() == 0) {
            coinImageViews.add(createCoinImageView(viewGroup.getContext(), frenzy));
        }
        // The view is taken from the end of the list, so the most recently returned coin is reused
        // first and no elements shift.
        CoinImageView coinView = coinImageViews.get(coinImageViews.size() - 1);
        coinImageViews.remove(coinImageViews.size() - 1);

        int coinSize = coinSize(viewGroup);
        Utilities.addChild(viewGroup, coinView,
                (int) (centerX - 0.5f * coinSize), (int) (centerY - 0.5f * coinSize), coinSize, coinSize);
        return coinView;
    }

    public static void removeCoin(CoinImageView coinView) {
        // Clamped at zero so an unmatched removal cannot push the count below zero.
        numberOfAnimatingCoins = Math.max(0, numberOfAnimatingCoins - 1);
        Utilities.removeFromParent(coinView);
        if (coinView.frenzy) {
            coinFrenzyImageViewCache.add(coinView);
        } else {
            coinImageViewCache.add(coinView);
        }
    }

}
