/*
 * Callback contract through which a mini-game layout reports a win to its listener.
 */
package com.rendavex.minimine.layouts.MiniGames;

public interface IMiniGameLayout {
    public void miniGameDidWin(MiniGameLayout miniGameLayout);
}
