/*
 * Runs logcat on the main buffer in its own thread and splits each output line into a tag and
 * message pair. Pairs go into a list that is never trimmed, and after each kept line the whole
 * list goes to the listener. Lines tagged with another process's id are skipped. The list and
 * listener are guarded by the reader's own monitor, while stopRequested uses the separate lock
 * object.
 */
package app.logcat;

import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class LogcatReader extends Thread {

    public interface LogLinesListener {
        @WorkerThread
        void onLogLines(List<Pair<String, String>> logLines);
    }

    public static class SingletonHolder {
        public static final LogcatReader instance = new LogcatReader();

        public static LogcatReader getInstance() {
            return instance;
        }
    }

    public Process process;
    public List<Pair<String, String>> logLines;
    public final Object lock = new Object();
    public boolean stopRequested;
    public LogLinesListener listener;

    public LogcatReader() {
        logLines = new LinkedList<>();
    }

    /**
     * Returns the earliest position above zero of any level marker, or -1; best <= 0 means no
     * match yet, and a marker at position 0 never counts. For "x D/Tag( 123): hi" the result is 2.
     */
    public final int findLevelIndex(String line) {
        int best = -1;
        for (String marker : new String[]{"D/", "V/", "I/", "E/", "W/"}) {
            int index = line.indexOf(marker);
            if (index > 0 && (best <= 0 || index < best)) best = index;
        }
        return best;
    }

    private synchronized void addLine(String tag, String message) {
        logLines.add(new Pair<>(tag, message));
    }

    /**
     * A listener set while lines already exist gets the current list at once, on the caller's
     * thread, before later lines arrive from run.
     */
    public void setListener(@Nullable LogLinesListener listener) {
        synchronized (this) {
            this.listener = listener;
            if (listener == null) {
                return;
            }
            if (logLines.isEmpty()) return;
            listener.onLogLines(this.logLines);
        }
    }


    @Override
    public void run() {
        try {
            int pid = android.os.Process.myPid();
            process = LogcatCommands.startLogcat("main");
            BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()), 8192);
            String line;
            while ((line = r.readLine()) != null) {
                int i = findLevelIndex(line);
                if (i <= 0) {
                    addLine("NONE", line);
                } else {
                    int j = line.indexOf(": ", i);
                    if (j < 0) {
                        addLine("NONE", line);
                    } else {
                        // For "x D/Tag( 123): hi", i is 2 and j is the position of ": ", so tag
                        // becomes "Tag( 123)" and message " hi" with its leading space; " 123" is
                        // then trimmed and compared with this process's id.
                        String tag = line.substring(i + 2, j);
                        String message = line.substring(j + 1);
                        int k = tag.lastIndexOf("(");
                        if (k != -1) {
                            String pidStr = tag.substring(k + 1, tag.length() - 1).trim();
                            try {
                                int p = Integer.parseInt(pidStr);
                                // continue also skips the listener call and the stop check below
                                // for this line.
                                if (p != pid) {
                                    continue;
                                }
                                tag = tag.substring(0, k);
                                addLine(tag, message);
                            } catch (NumberFormatException ignored) {
                                addLine(tag, message);
                            }
                        } else {
                            addLine(tag, message);
                        }
                    }
                }
                synchronized (this) {
                    LogLinesListener localListener = listener;
                    if (localListener != null) {
                        localListener.onLogLines(logLines);
                    }
                }
                // A stop takes effect only after the next kept line is handled, or when the stream
                // ends.
                synchronized (lock) {
                    if (stopRequested) break;
                }
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
