/*
 * Base class for mini-game views. It inflates whatever resource layoutResource() returns into
 * itself as a vertical LinearLayout. It also declares the game fields that subclasses drive:
 * state, level, score, countdown and the win listener. Both constructors call setup, so
 * layoutResource() runs inside the superclass constructor, before any subclass field initialisers;
 * overrides should therefore return a constant.
 */
package com.rendavex.minimine.layouts.MiniGames;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MiniGameLayout extends LinearLayout {
    private ConstraintLayout layout;
    IMiniGameLayout listener;
    protected TextView countDownTextView;
    protected TextView levelTextView;
    protected TextView scoreTextView;
    protected TextView highScoreTextView;
    protected MiniGameGameOverLayout gameOverLayout;

    protected MiniGameState gameState;

    protected int gameNumber;
    protected int timesPlayedGame;
    protected int level;
    protected int levelCount;
    protected int adsShown;
    protected int roundsBeforeCanWin;
    protected int planet;
    protected int score;
    protected int highScore;
    protected int countDown;
    protected boolean ignoreTicks;
    protected float countDownTickDuration;

    public MiniGameLayout(Context context) {
        super(context);

        setup(context);
    }

    public MiniGameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup(context);
    }

    public int layoutResource() {
        return 0;
    }

    public void setup(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater         = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(layoutResource(), this, true);

        layout                          = (ConstraintLayout) this.getChildAt(0);
    }

    /**
     * Phases of a mini-game: waiting for a tap to start the game or a level, playing, then a loss
     * or a win.
     */
    protected enum MiniGameState {
        TAP_TO_START_GAME,
        TAP_TO_START_LEVEL,
        PLAYING,
        GAME_OVER,
        WIN
    }
}
