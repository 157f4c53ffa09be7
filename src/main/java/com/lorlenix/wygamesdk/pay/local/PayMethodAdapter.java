/*
 * Binds the pay-method row maps built by LocalPayFragment to a list layout and keeps one selected
 * row. Each bind reads the title, the three note parts and the logo URL from the row map by key,
 * and draws the check icon and background from selectedPosition. A click on a row reports its
 * position to the OnItemSelectListener, moves selectedPosition there and calls
 * notifyDataSetChanged, so every visible row redraws with a single check.
 */
package com.lorlenix.wygamesdk.pay.local;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ImageLoader;
import com.lorlenix.wygamesdk.utils.ResUtils;

import java.util.List;
import java.util.Map;

public class PayMethodAdapter extends BaseAdapter {
    private List<Map<String, Object>> items;
    private Context context;
    private int layoutId;
    /**
     * Starts at 0, so the first row is checked before any click.
     */
    private int selectedPosition = 0;
    /**
     * Called on every row click without a null check, so it must be set before rows can be
     * clicked; LocalPayFragment sets it right after setAdapter.
     */
    private OnItemSelectListener itemListener;

    public interface OnItemSelectListener{
        /*按钮选中监听*/
        void onItemSelect(View view, int position, boolean isChecked);
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener){
        this.itemListener = onItemSelectListener;
    }

    public PayMethodAdapter(List<Map<String, Object>> items, Context context, int layoutId) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;

    }
    /**
     * Returns an empty array, so the list offers no autofill options.
     */
    @Override
    public CharSequence[] getAutofillOptions() {
        return new CharSequence[0];
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        PayItemHolder holder;
        // Child views are looked up and cached in a PayItemHolder only for a new view. A recycled
        // view reuses the holder from its tag, so each field below has to be reset on every bind.
        if (view == null) {
            holder = new PayItemHolder();
            view = LayoutInflater.from(context).inflate(layoutId, null);
            holder.titleText = (TextView) view.findViewById(ResUtils.getResId("wy_pay_info_type_title", "id"));
            holder.mainLayout = (RelativeLayout) view.findViewById(ResUtils.getResId("wy_pay_main_ry", "id"));
            holder.extendLayout = (LinearLayout) view.findViewById(ResUtils.getResId("wy_pay_info_type_extend_ly", "id"));
            holder.extendText1 = (TextView) view.findViewById(ResUtils.getResId("wy_pay_info_type_extend1", "id"));
            holder.extendText2 = (TextView) view.findViewById(ResUtils.getResId("wy_pay_info_type_extend2", "id"));
            holder.extendText3 = (TextView) view.findViewById(ResUtils.getResId("wy_pay_info_type_extend3", "id"));
            holder.leftIcon = (ImageView) view.findViewById(ResUtils.getResId("wy_pay_left_icon", "id"));
            holder.rightIcon = (ImageView) view.findViewById(ResUtils.getResId("wy_pay_right_icon", "id"));
            view.setTag(holder);
        } else {
            holder = (PayItemHolder) view.getTag();
        }
        Map<String, Object> map = items.get(position);
        holder.titleText.setText((String) map.get("wy_pay_info_type_title"));
        // The branches check extend1 first, then extend2. A row with extend1 only clears text2
        // and text3, so a recycled view shows no stale bold text.
        if (TextUtils.isEmpty((String)map.get("wy_pay_info_type_extend1"))) {
            holder.extendLayout.setVisibility(View.GONE);
        } else if(!TextUtils.isEmpty((String)map.get("wy_pay_info_type_extend1")) && !TextUtils.isEmpty((String)map.get("wy_pay_info_type_extend2"))) {
            holder.extendLayout.setVisibility(View.VISIBLE);
            holder.extendText1.setText((String) map.get("wy_pay_info_type_extend1"));
            holder.extendText2.setText((String) map.get("wy_pay_info_type_extend2"));
            holder.extendText3.setText((String) map.get("wy_pay_info_type_extend3"));
        } else if (!TextUtils.isEmpty((String)map.get("wy_pay_info_type_extend1"))) {
            holder.extendLayout.setVisibility(View.VISIBLE);
            holder.extendText1.setText((String) map.get("wy_pay_info_type_extend1"));
            holder.extendText2.setText("");
            holder.extendText3.setText("");
        }
        ImageLoader.load((String) map.get("wy_pay_left_icon"), holder.leftIcon);
        // Icon and background are set on every bind, checked or not, so a recycled row never keeps
        // another row's selection.
        if (position == selectedPosition) {
            holder.rightIcon.setImageDrawable(ResUtils.getContext().getResources().getDrawable(ResUtils.getResId("wy_iv_coupon_true", "drawable")));
            holder.mainLayout.setBackgroundResource(ResUtils.getResId("wy_coupon_select_list_bg", "drawable"));
        } else {
            holder.rightIcon.setImageDrawable(ResUtils.getContext().getResources().getDrawable(ResUtils.getResId("wy_iv_pay_un_check", "drawable")));
            holder.mainLayout.setBackgroundResource(ResUtils.getResId("wy_coupon_un_select_list_bg", "drawable"));
        }
        // Final copies so the click listener can redraw this row's own views.
        final ImageView rightIconView = holder.rightIcon;
        final RelativeLayout mainView = holder.mainLayout;

        // A new listener is set on every bind, so a recycled view always reports the position it
        // currently shows.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, then this row is drawn checked at once, and
                // notifyDataSetChanged rebinds all rows. For example, clicking row 2 while row 0
                // is selected sets selectedPosition to 2, and row 0 redraws with the unchecked
                // icon and background.
                itemListener.onItemSelect(v, position, true);
                rightIconView.setImageDrawable(ResUtils.getContext().getResources().getDrawable(ResUtils.getResId("wy_iv_coupon_true", "drawable")));
                mainView.setBackgroundResource(ResUtils.getResId("wy_coupon_select_list_bg", "drawable"));
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
