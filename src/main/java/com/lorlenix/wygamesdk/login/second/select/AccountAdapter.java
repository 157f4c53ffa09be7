/*
 * RecyclerView adapter for the locally saved account list. Each row shows the account name and
 * login type, and reports a tap on the row or on its clear button to the listener by position.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.utils.ResUtils;

import java.util.List;

/**
 * describe:本地账号下拉列表的适配器
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {

    /**
     * The list is kept by reference, not copied, so changes the caller makes to it show up on the
     * next bind.
     */
    private List<AccountInfo> accounts;
    private OnAccountClickListener listener;

    public AccountAdapter(List<AccountInfo> accounts, OnAccountClickListener listener) {
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(ResUtils.getResId("wy_item_logged_in_account", "layout"), parent, false);
        return new AccountViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AccountViewHolder holder, int position) {
        AccountInfo info = accounts.get(position);
        holder.bindAccount(info.getAccount(), info.getLoginType());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row was bound, so it
                // stays right after rows above it are removed. While a removal is pending it can
                // be NO_POSITION (-1), and the listener gets that value as it is.
                listener.onSelect(holder.getAdapterPosition());
            }
        });
        holder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClear(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return accounts == null ? 0 : accounts.size();
    }

    public interface OnAccountClickListener {
        /**
         * 选中账号
         */
        void onSelect(int position);

        /**
         * 清除账号
         */
        void onClear(int position);
    }
}
