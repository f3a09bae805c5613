/*
 * A simulated reward ad view. Once it is attached to a window, it counts down from eight seconds
 * on the main thread using messages it posts to itself. When the count reaches zero, it enables
 * the reward label. Both the skip button and the enabled label call close, which removes the view
 * from its parent once. The optional listener receives onShow on attach, onLoaded when the reward
 * is earned, and onClose.
 */
package com.mirezo.ad.virtual;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import resources.LayoutIds;
import resources.ViewIds;

public class VirtualRewardAdView extends FrameLayout
        implements AdEvents, Handler.Callback {

    /**
     * The handler is bound to the main looper with this view as its callback, so every tick in
     * handleMessage runs on the UI thread; what 1000 marks one countdown tick.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), this);
    public TextView rewardText;
    public Listener callback;

    /**
     * The count is decremented once per tick and never reset, so a re-attach resumes from the
     * remaining value.
     */
    public int countdown = 8; // 倒计时s
    public boolean closed;

    public VirtualRewardAdView(@NonNull Context context) {
        this(context, null);
    }

    public VirtualRewardAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualRewardAdView(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        // Inflating with this view as root adds the layout's children to it, so the findViewById
        // calls below can reach them.
        inflate(getContext(), LayoutIds.rowLayoutId, this);

        rewardText = findViewById(ViewIds.labelId);
        findViewById(ViewIds.buttonId).setOnClickListener(this::onSkipClick);
        rewardText.setEnabled(false); // 获得奖励之后再点击跳过
        rewardText.setOnClickListener(this::onConfirmClick);
    }

    private void onSkipClick(View view) {
        close();
    }

    private void onConfirmClick(View view) {
        close();
    }

    public final void close() {
        if (closed) return;
        ViewParent parent = getParent();
        if (parent != null) {
            ((ViewGroup)parent).removeView(this);
        }
        // Removing the view from its parent detaches it, which clears pending ticks in
        // onDetachedFromWindow before the listener hears onClose.
        closed = true;
        if (callback != null) {
            callback.onClose();
        }
    }

    public final void onRewardEarned() {
        rewardText.setEnabled(true);
        rewardText.setText("已获得奖励, 点击关闭广告");
        if (callback != null) {
            // Earning the reward is reported through onLoaded, not through a separate reward
            // event.
            callback.onLoaded();
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public boolean handleMessage(@NonNull Message msg) {
        // Starting from 8, the first tick shows "7s" after one second; the eighth tick reaches 0,
        // calls onRewardEarned and schedules nothing further.
        if (msg.what == 1000) {
            --countdown;
            rewardText.setText("倒计时进度:" + countdown + "s");
            if (countdown == 0) {
                onRewardEarned();
            } else {
                handler.sendEmptyMessageDelayed(1000, 1000);
            }
        }
        // Returning true marks every message as handled, including messages whose what is not
        // 1000.
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first tick is due one second after attach, so the label keeps its inflated text
        // until then.
        handler.sendEmptyMessageDelayed(1000, 1000);
        if (callback != null) {
            callback.onShow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing null drops all pending messages and callbacks, so the countdown stops while the
        // view is off screen.
        handler.removeCallbacksAndMessages(null);
    }

    public void setCallback(Listener callback) {
        this.callback = callback;
    }
}
