/*
 * Plain holder for the views of one payment-method row. The fields are package-private, so only
 * classes in this package can read or set them.
 */
package com.lorlenix.wygamesdk.pay.local;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 支付方式列表一行的控件
 */
public class PayItemHolder {
    TextView titleText;
    RelativeLayout mainLayout;
    LinearLayout extendLayout;
    TextView extendText1;
    TextView extendText2;
    TextView extendText3;
    ImageView leftIcon;
    ImageView rightIcon;
}
