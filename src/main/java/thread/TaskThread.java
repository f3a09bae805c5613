/*
 * Thread that runs the given task under the given name.
 */
package thread;

/**
 * A named thread of the ad SDK that runs one task.
 */
public class TaskThread extends Thread {

    public TaskThread(String name, Runnable task) {
        super(task, name);
    }
}
