/*
 * Adapter for a dropdown of saved account names. Rows are single-line TextViews built in code, not
 * inflated from a layout, and a tap reports the row's position to an optional listener.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlenix.wygamesdk.utils.AppInfoUtil;

import java.util.List;

/**
 * 已保存账号的下拉列表, 每行一个账号名
 */
public class AccountSuggestAdapter extends RecyclerView.Adapter<AccountSuggestAdapter.SuggestViewHolder> {

    private List<String> items;
    private OnSuggestionSelectedListener listener;

    public AccountSuggestAdapter(List<String> items, OnSuggestionSelectedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public SuggestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The TextView itself is the whole row, so the holder stores it directly and needs no
        // findViewById.
        TextView textView = new TextView(parent.getContext());
        // RecyclerView.LayoutParams are set by hand because the view is built without a parent;
        // full width lets the whole row take taps.
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 8 dp converted to pixels and used as padding on all four sides.
        int padding = AppInfoUtil.dpToPx(8);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.BLACK);
        textView.setSingleLine(true);
        return new SuggestViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(final SuggestViewHolder holder, int position) {
        holder.accountTv.setText(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the tap happens; while the row is being removed it
                    // can be NO_POSITION (-1), and it is passed on as it is.
                    listener.onSuggestionSelected(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    static class SuggestViewHolder extends RecyclerView.ViewHolder {
        TextView accountTv;

        SuggestViewHolder(TextView itemView) {
            super(itemView);
            accountTv = itemView;
        }
    }

    /**
     * 选中某个账号
     */
    public interface OnSuggestionSelectedListener {
        void onSuggestionSelected(int position);
    }
}
