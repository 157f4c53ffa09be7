package com.lorlenix.wygamesdk.result;

/**
 * 退出游戏确认回调 (exit confirmed)
 */
public interface OnExitListener {

    /**
     * Invoked once the player confirms leaving the game.
     */
    void onExit();
}
