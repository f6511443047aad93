/*
 * Mini-game view that leaves all inflation and setup to MiniGameLayout and adds only its own
 * layout resource. The base class reads that resource while its constructor runs.
 */
package com.rendavex.minimine.layouts.MiniGames;

import android.content.Context;
import android.util.AttributeSet;

import com.rendavex.minimine.R;

public class MiniGameDiamondDropLayout extends MiniGameLayout {
    public MiniGameDiamondDropLayout(Context context) {
        super(context);
    }

    public MiniGameDiamondDropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context) {
        super.setup(context);
    }

    @Override
    public int layoutResource() {
        return R.layout.minigame_diamonddrop;
    }
}
