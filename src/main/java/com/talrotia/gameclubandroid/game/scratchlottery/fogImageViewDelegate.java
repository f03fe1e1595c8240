/*
 * Callback invoked when at least half the fog is scratched away.
 */
package com.talrotia.gameclubandroid.game.scratchlottery;

public interface fogImageViewDelegate {
    public void finishGame();
}
