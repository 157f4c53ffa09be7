/*
 * Holds the views of one row in the saved-account list: a login-type icon, the account name and a
 * clear button. bindAccount picks the icon by comparing the login type with string resources,
 * styles the icon, and sets the name text.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

/**
 * Keeps one row view per holder; the root of the row layout is expected to be a RelativeLayout.
 */
public class AccountViewHolder extends RecyclerView.ViewHolder {
    /**
     * Public so that code outside the holder can attach listeners to the clear button and to the
     * row.
     */
    public Button clearButton;
    public RelativeLayout itemLayout;
    private ImageView iconView;
    private TextView accountNameView;

    public AccountViewHolder(View itemView) {
        super(itemView);

        // This cast throws ClassCastException if the root of the row layout is not a
        // RelativeLayout.
        itemLayout = (RelativeLayout) itemView;
        iconView = itemView.findViewById(ResUtils.getResId("wy_account_type_icon_iv", "id"));
        accountNameView = itemView.findViewById(ResUtils.getResId("wy_logged_in_account_tv", "id"));
        clearButton = itemView.findViewById(ResUtils.getResId("wy_clear_btn", "id"));
    }

    /**
     * 当前账号
     */
    public void bindAccount(String account, String loginType) {

        // Types are checked in the order visitor, wk account, wx. Any other value, including null,
        // gets the phone icon, because equals is called on the resource string rather than on
        // loginType.
        if (ResUtils.getString(ResUtils.getResId("wy_login_type_visitor", "string")).equals(loginType)) {
            iconView.setImageResource(ResUtils.getResId("wy_iv_visitor_login_small", "drawable"));
        } else if (ResUtils.getString(ResUtils.getResId("wy_login_type_wk_account", "string")).equals(loginType)) {
            iconView.setImageResource(ResUtils.getResId("wy_iv_wk_account_login_small", "drawable"));
        } else if (ResUtils.getString(ResUtils.getResId("wy_login_type_wx", "string")).equals(loginType)) {
            iconView.setImageResource(ResUtils.getResId("wy_iv_wx_login_small", "drawable"));
        } else {//手机号登录
            iconView.setImageResource(ResUtils.getResId("wy_iv_phone_login_small", "drawable"));
        }
        ViewUtils.applyStyle(iconView);
        accountNameView.setText(account);
    }

}
