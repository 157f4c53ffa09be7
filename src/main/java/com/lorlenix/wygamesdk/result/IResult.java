package com.lorlenix.wygamesdk.result;

/**
 * 对游戏的回调 (callback to the game)
 */
public interface IResult<T> {

    void onSuccess(T result);

    /**
     * PopupDialogFrame passes the wy_popup_closed string here when its popup is closed.
     */
    void onFail(String msg);
}
