/*
 * A draggable floating button on the game screen that opens a full-screen sidebar when tapped.
 * onTouchEvent records where the finger and the view were at touch-down. It moves the view only
 * after the finger passes the touch slop, and on release it either snaps to the nearer left or
 * right edge or turns the gesture into a click. The static methods share one sidebar reference,
 * sSidebar, so a second open call reuses the open sidebar instead of building another.
 * FloatingView pushes notice text and icons into the notice row through showNotice.
 */
package com.lorlenix.wygamesdk.ball;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.AppInfoUtil;
import com.lorlenix.wygamesdk.utils.ImageLoader;
import com.lorlenix.wygamesdk.utils.ResUtils;

/**
 * 悬浮球: 可拖动, 松手后吸附到最近的左右边缘, 点击打开用户中心侧边栏。
 * 静态方法管理侧边栏 (FloatBallSidebarFrameLayout) 的打开、隐藏、显示和移除。
 */
public class FloatingMagnetView extends FrameLayout {
    //吸附边缘的间距 (dp)
    private static final int MARGIN_EDGE = 4;
    //当前打开的侧边栏, 没有打开时为 null
    private static FloatBallSidebarFrameLayout sSidebar;

    /**
     * System touch slop in pixels, scaled for screen density; finger travel below it still counts
     * as a tap.
     */
    private final int mTouchSlop;
    /**
     * Finger position on the screen and view position at ACTION_DOWN; each move places the view at
     * the down position plus the finger offset, so rounding error never builds up across events.
     */
    private float mDownRawX, mDownRawY, mDownX, mDownY;
    /**
     * Set once the finger passes the slop; on release it decides between snapping to an edge and
     * clicking.
     */
    private boolean isMoved;
    private LinearLayout mNoticeLy;
    private ImageView mNoticeIv;
    private TextView mNoticeTv;

    public FloatingMagnetView(Context context) {
        super(context);
        // Inflates the layout with this view as its root, so the findViewById calls below search
        // the inflated children.
        inflate(context, ResUtils.getResId("wy_float_ball", "layout"), this);
        mNoticeLy = findViewById(ResUtils.getResId("wy_float_ball_notice_ll", "id"));
        mNoticeIv = findViewById(ResUtils.getResId("wy_float_ball_notice_iv", "id"));
        mNoticeTv = findViewById(ResUtils.getResId("wy_float_ball_notice_tv", "id"));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masked actions drop the pointer index, so a second finger (ACTION_POINTER_DOWN/UP) falls
        // into the default branch and is ignored.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownX = getX();
                mDownY = getY();
                isMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // Until the slop is passed on either axis, moves are ignored: with a slop of 24px,
                // a drift of 10px right and 5px down stays a tap. Once isMoved is true this check
                // is skipped, so moving back near the start still drags.
                if (!isMoved && Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
                    break;
                }
                isMoved = true;
                // X is left unclamped while dragging because moveToEdge corrects it on release.
                setX(mDownX + dx);
                // Y is clamped to 0..parentHeight-height: with a parent of 1920, a view of 120 and
                // a drag to 1900, Y becomes 1800.
                setY(Math.max(0, Math.min(mDownY + dy, parentHeight() - getHeight())));
                break;
            case MotionEvent.ACTION_UP:
                if (isMoved) {
                    moveToEdge();
                } else {
                    // A gesture that never passed the slop becomes a click.
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // On cancel the ball still snaps back if it was dragged, but a cancelled tap never
                // clicks.
                if (isMoved) {
                    moveToEdge();
                }
                break;
            default:
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view and
        // stops touches reaching views below it.
        return true;
    }

    //点击悬浮球: 清除通知并打开侧边栏
    @Override
    public boolean performClick() {
        // Runs any attached click listener and sends the accessibility click event before the SDK
        // behaviour.
        super.performClick();
        mNoticeLy.setVisibility(View.GONE);
        // An empty url asks for the sidebar's default page.
        initFloatBallSidebar("");
        return true;
    }

    //吸附到最近的左右边缘
    public void moveToEdge() {
        int margin = AppInfoUtil.dpToPx(MARGIN_EDGE);
        // The view's centre picks the edge. With a parent 1080 wide, a view 120 wide and x=400,
        // the centre is 460, which is under 540, so it goes left to the margin. With x=600 the
        // centre is 660, so the target is 1080-120-margin.
        float centerX = getX() + getWidth() / 2f;
        float targetX = centerX < parentWidth() / 2f ? margin : parentWidth() - getWidth() - margin;
        // Only X is animated, over 200 ms; Y keeps the value clamped during the drag.
        animate().x(targetX).setDuration(200).start();
    }

    //显示通知: 文字和图标 (图标地址为空时不显示图标), 文字为空时隐藏通知
    public void showNotice(String content, String iconUrl) {
        if (TextUtils.isEmpty(content)) {
            mNoticeLy.setVisibility(View.GONE);
            return;
        }
        mNoticeTv.setText(content);
        if (!TextUtils.isEmpty(iconUrl)) {
            mNoticeIv.setVisibility(View.VISIBLE);
            ImageLoader.load(iconUrl, mNoticeIv);
        } else {
            mNoticeIv.setVisibility(View.GONE);
        }
        mNoticeLy.setVisibility(View.VISIBLE);
    }

    private int parentWidth() {
        ViewGroup parent = (ViewGroup) getParent();
        // Falls back to the screen size while the view has no parent.
        return parent != null ? parent.getWidth() : AppInfoUtil.getScreenWidth();
    }

    private int parentHeight() {
        ViewGroup parent = (ViewGroup) getParent();
        return parent != null ? parent.getHeight() : AppInfoUtil.getScreenHeight();
    }

    /**
     * 打开侧边栏并加载 url (为空时加载 floatH5Url); 已打开时在侧边栏里加载 url
     */
    public static void initFloatBallSidebar(String url) {
        // The url is stored before either branch, so it is already set when an existing sidebar is
        // refreshed or a new one is shown.
        FloatBallSidebarFrameLayout.mqttOpenUrl = url;
        // An already-open sidebar is made visible and refreshed instead of being created again.
        if (sSidebar != null) {
            sSidebar.setVisibility(true);
            sSidebar.refreshWebView();
            return;
        }
        Activity activity = FloatingView.getTopActivity();
        FloatBallSidebarFrameLayout sidebar = FloatBallSidebarFrameLayout.get();
        sidebar.showFloatBallDialog(activity);
        // The sidebar is shown even without an Activity, but it is stored only when one exists.
        // Otherwise sSidebar stays null and the next call builds a new sidebar.
        if (activity != null) {
            sSidebar = sidebar;
            // Runs the queued show transaction now, so getDialog below can return the dialog
            // within this call and the full-screen size can be applied.
            activity.getFragmentManager().executePendingTransactions();
            //侧边栏铺满屏幕
            if (sidebar.getDialog() != null) {
                sidebar.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    //打开的侧边栏窗口, 没有时为 null (侧边栏里打开的弹窗放在它上面)
    public static Dialog getSidebarDialog() {
        // Null both when no sidebar is stored and when the stored sidebar has no dialog.
        return sSidebar != null ? sSidebar.getDialog() : null;
    }

    //移除侧边栏, 没有打开时什么都不做
    public static void removeFloatBallSidebar() {
        if (sSidebar != null) {
            // sSidebar is cleared before onRemove runs, so code reached during removal sees no
            // sidebar and a repeated remove does nothing.
            FloatBallSidebarFrameLayout sidebar = sSidebar;
            sSidebar = null;
            sidebar.onRemove();
        }
    }

    //隐藏侧边栏 (不销毁)
    public static void hideFloatBallSidebar() {
        if (sSidebar != null) {
            // The reference is kept, so showFloatBallSidebar and initFloatBallSidebar reuse this
            // sidebar later.
            sSidebar.setVisibility(false);
        }
    }

    //重新显示隐藏的侧边栏
    public static void showFloatBallSidebar() {
        if (sSidebar != null) {
            sSidebar.setVisibility(true);
        }
    }
}
