/*
 * Shows logcat output from a process-wide LogcatReader in a RecyclerView, with a spinner that
 * filters entries by tag. The reader's listener replaces the shared entry list under lock and
 * queues message 1000. handleMessage then runs on the main looper: it filters the entries,
 * rebuilds the sorted tag list with All first, restores the spinner selection and can scroll to
 * the end. Pausing or going back makes refreshes be ignored, onResume queues a fresh one, and
 * onDestroy clears the listener and any queued refresh.
 */
package com.video.ritmo.ui.debug;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.video.ritmo.R;
import com.video.ritmo.base.component.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.logcat.LogcatReader;

public class LogPrintActivity extends BaseActivity implements Handler.Callback {
    public RecyclerView recyclerView;
    public LogAdapter adapter;
    public TextView autoScrollView;
    /**
     * When true, each refresh and each switch back on scrolls the list to its last row.
     */
    public boolean autoScroll = true;
    /**
     * Set by onPause and onBackPressed and cleared by onResume; while it is true, handleMessage
     * leaves refresh messages unhandled.
     */
    public boolean paused;
    public Spinner spinner;
    public ArrayAdapter<String> spinnerAdapter;
    public final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Latest full snapshot as (tag, value) pairs; replaceLogs writes it and handleMessage reads
     * it, both under lock.
     */
    public final List<Pair<String/* tag */, String/* value */>> logEntries = new ArrayList<>(1000);
    /**
     * Backs spinnerAdapter and never shrinks: every non-blank tag seen so far, plus All at index
     * 0.
     */
    public final List<String> categories = new ArrayList<>(100);
    public final LogcatReader logSource = LogcatReader.SingletonHolder.getInstance();
    /**
     * Null or All shows every entry; any other value keeps only the entries whose tag equals it.
     */
    public String selectedCategory = null;

    public final Object lock = new Object();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_print);
        recyclerView = findViewById(R.id.recycler);
        spinner = findViewById(R.id.spinner);
        autoScrollView = findViewById(R.id.auto_scroll);
        adapter = new LogAdapter();
        recyclerView.setAdapter(adapter);
        autoScrollView.setOnClickListener(this::toggleAutoScroll);
        setupCategorySpinner();
        // Set on each onCreate and cleared in onDestroy.
        logSource.setListener(this::replaceLogs);
        // The reader is one thread for the process: started by the first visit to this screen.
        if (logSource.getState() == Thread.State.NEW) {
            logSource.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Stops refreshes before the activity finishes.
        paused = true;
        super.onBackPressed();
    }

    private void toggleAutoScroll(View view) {
        autoScroll = !autoScroll;
        if (autoScroll) {
            autoScrollView.setText("自动滑动");
            // Jumps straight to the newest row instead of waiting for the next refresh.
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        } else {
            autoScrollView.setText("停止滑动");
        }
    }

    private void replaceLogs(List<Pair<String, String>> logs) {
        synchronized (lock) {
            // Clear-and-addAll copies the snapshot's elements, so later changes to the caller's
            // list do not reach logEntries.
            logEntries.clear();
            logEntries.addAll(logs);
        }
        scheduleRefresh();
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        if (!paused) {
            // Message 1000 is the only refresh; any other message, or any message while paused,
            // returns false as unhandled.
            if (message.what == 1000) {
                synchronized (lock) {
                    if (selectedCategory != null && !"All".equals(selectedCategory)) {
                        // Filters into a new list so that logEntries stays the full snapshot, e.g.
                        // with tag X selected and entries tagged X, Y, X, the adapter gets the two
                        // X entries.
                        List<Pair<String, String>> filtered = new ArrayList<>();
                        for (Pair<String, String> item : logEntries) {
                            if (TextUtils.equals(item.first, selectedCategory)) {
                                filtered.add(item);
                            }
                        }
                        LogAdapter.updateItems(adapter, filtered);
                    } else {
                        LogAdapter.updateItems(adapter, logEntries);
                    }
                    // Captured before categories is edited, e.g. with All and b shown at index 1,
                    // a new tag a arrives, the sort moves b to index 2, and b is reselected there.
                    Object shownTag = spinner.getSelectedItem();
                    for (Pair<String, String> item : logEntries) {
                        // 新增logcat到spinner中
                        if (item.first.trim().isEmpty()) {
                            continue;
                        }
                        // Skips tags already listed, so each tag appears once.
                        if (!categories.contains(item.first)) {
                            categories.add(item.first);
                        }
                    }
                    // 排序
                    Collections.sort(categories, String::compareToIgnoreCase);
                    // 添加"All"到最顶部
                    categories.remove("All");
                    // Removing All before re-adding it leaves a single All entry, since the sort
                    // may have moved it away from index 0.
                    categories.add(0, "All");
                    // categories was edited directly rather than through the adapter, so the
                    // spinner has to be told to redraw.
                    spinnerAdapter.notifyDataSetChanged();
                    // Keeps the spinner on the shown tag after the list is re-sorted.
                    int selectedIndex = categories.indexOf(shownTag);
                    // indexOf gives -1 when nothing was shown; skipping an unchanged position
                    // avoids a selection callback that would queue another refresh.
                    if (selectedIndex >= 0 && selectedIndex != spinner.getSelectedItemPosition()) {
                        spinner.setSelection(selectedIndex);
                    }
                    if (autoScroll) {
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }
                return true;
            }
        }
        return false;
    }

    public final void setupCategorySpinner() {
        // All is added before the adapter is built so that position 0 exists when the spinner
        // first selects.
        categories.add("All");
        spinnerAdapter = new ArrayAdapter<>(this, R.layout.debug_simple_spinner_item, categories);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categories directly because that list backs the adapter.
                selectedCategory = categories.get(position);
                scheduleRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner.setSelection(0);
        // Adapter edits no longer notify on their own; handleMessage notifies once after it edits
        // categories.
        spinnerAdapter.setNotifyOnChange(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logSource.setListener(null);
        // Drops any queued refresh so that none runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        scheduleRefresh();
    }

    public final void scheduleRefresh() {
        // Merges requests: while a refresh is queued, further calls add nothing, so a burst of
        // snapshots yields one redraw.
        if (!handler.hasMessages(1000)) {
            handler.sendEmptyMessage(1000);
        }
    }

    public static class LogViewHolder extends RecyclerView.ViewHolder {
        public TextView messageText;

        public LogViewHolder(@NonNull View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.tv_log);
        }

        public static void bind(LogViewHolder viewHolder, String tag, String value) {
            viewHolder.setLogText(tag, value);
        }

        public final void setLogText(String tag, String value) {
            // 增加分割符
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Only the tag gets the bold green span; EXCLUSIVE_EXCLUSIVE keeps the separator and
            // message that follow from taking on its style.
            builder.append(tag, new BoldGreenSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" : " + value);
            messageText.setText(builder);
        }

    }

    public static class BoldGreenSpan extends MetricAffectingSpan {
        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setFakeBoldText(true);
            textPaint.setColor(Color.parseColor("#3CB371"));
        }

        /**
         * Setting the same paint state here as in updateDrawState keeps the measured width in line
         * with the bold text that is drawn.
         */
        @Override
        public void updateMeasureState(@NonNull TextPaint textPaint) {
            textPaint.setFakeBoldText(true);
            textPaint.setColor(Color.parseColor("#3CB371"));
        }
    }

    public static class LogAdapter extends RecyclerView.Adapter<LogViewHolder> {
        /**
         * Null until the first setItems; getItemCount treats null as empty.
         */
        public List<Pair<String, String>> items;

        @NonNull
        @Override
        public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_print_log, parent, false);
            return new LogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
            Pair<String, String> item = items.get(position);
            LogViewHolder.bind(holder, item.first, item.second);
        }

        public static void updateItems(LogAdapter adapter, List<Pair<String, String>> items) {
            adapter.setItems(items);
        }

        public final void setItems(List<Pair<String, String>> items) {
            // Copies the list so later edits to logEntries or to the filtered list do not change
            // what is shown; each call redraws the whole list.
            this.items = new ArrayList<>(items);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

    }

}
