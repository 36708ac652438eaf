package gametask;

/** A step of a TaskChain: does its work, then calls back. */
public interface Task {
    void execute(TaskCallback callback);

    interface TaskCallback {
        /**
         * Must be called once the step's work is done so that the next step can start.
         */
        void onTaskFinished();
    }
}
