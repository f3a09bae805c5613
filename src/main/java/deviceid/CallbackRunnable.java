/*
 * Runs an optional task and then, on the same thread, an optional finish listener, skipping
 * whichever is null. If the task throws, the listener is not reached.
 */
package deviceid;

public class CallbackRunnable implements Runnable {

    public interface FinishListener {
        void onFinish();
    }

    public Runnable task;
    public FinishListener finishListener;

    public void setTask(Runnable task) {
        this.task = task;
    }

    public CallbackRunnable() {

    }

    @Override
    public void run() {
        if (task != null) {
            task.run();
        }

        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

}
