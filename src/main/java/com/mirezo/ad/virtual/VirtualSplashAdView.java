/*
 * A simulated splash ad that, once attached to a window, counts down five seconds on the main
 * thread and shows the remaining seconds in a clickable text. The ad closes when the count reaches
 * zero or when the text is tapped. Closing notifies the optional listener once with onClose and
 * does not remove the view from its parent.
 */
package com.mirezo.ad.virtual;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import resources.LayoutIds;
import resources.ViewIds;

public class VirtualSplashAdView extends FrameLayout
        implements Handler.Callback, AdEvents {
    public TextView countdownText;
    /**
     * The handler uses the main looper with this view as its callback, so ticks and close both run
     * on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), this);
    public AdEvents.Listener callback;

    /**
     * The count is never reset, so detaching and re-attaching continues from the remaining value.
     */
    public int countdown = 5;
    public boolean closed = false;


    public VirtualSplashAdView(@NonNull Context context) {
        this(context, null);
    }

    public VirtualSplashAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualSplashAdView(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        inflate(getContext(), LayoutIds.itemLayoutId, this);
        countdownText = findViewById(ViewIds.iconId);
        countdownText.setOnClickListener(this::onSkipClick);
    }

    private void onSkipClick(View view) {
        close();
    }

    public final void close() {
        if (closed) return;
        // The flag is set before onClose, so a close called again from within the listener returns
        // at the guard.
        closed = true;
        if (callback != null) {
            callback.onClose();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Starting from 5, the first tick shows "4s" after one second; the fifth tick shows "0s"
        // and closes without scheduling another tick.
        if (msg.what == 1000) {
            --countdown;
            countdownText.setText(countdown + "s");
            if (countdown == 0) {
                close();
            } else {
                handler.sendEmptyMessageDelayed(1000, 1000);
            }
        }
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach posts one tick after a one-second delay; the tick then schedules the next
        // one itself.
        handler.sendEmptyMessageDelayed(1000, 1000);
        if (callback != null) {
            callback.onShow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Only pending ticks are removed, and this happens before the superclass detach runs.
        handler.removeMessages(1000);
        super.onDetachedFromWindow();
    }

    public void setCallback(@NonNull AdEvents.Listener listener) {
        this.callback = listener;
    }
}
