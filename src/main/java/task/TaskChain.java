/*
 * Runs tasks one after another by passing itself as each task's callback, so every onTaskFinished
 * call starts the next task. The first call to onTaskFinished starts the chain, and once the list
 * is used up the list is cleared and dropped.
 */
package task;

import com.common.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import gametask.Task;

public class TaskChain implements Task.TaskCallback {
    private String taskName = "GameTask-FirstSceneChain";
    private List<Task> tasks;
    private int index = 0;

    public TaskChain(List<Task> tasks) {
        this.tasks = tasks;
    }

    // Starts the next task in order; each task calls back here when it is done.
    @Override
    public void onTaskFinished() {
        if (tasks != null && !tasks.isEmpty()) {
            if (index < tasks.size()) {
                Task task = tasks.get(index);
                // The index advances before execute, so a task that calls back at once still moves
                // on.
                index += 1;
                task.execute(this);
            } else {
                // With two tasks, the third callback finds index 2 equal to size; later callbacks
                // see a null list and do nothing.
                finish();
            }
        }
    }

    public void addTask(Task task) {
        if (tasks != null) {
            tasks.add(task);
        }
    }

    private void finish() {
        Logger.debug(taskName, "所有任务执行完毕");
        tasks.clear();
        tasks = null;
    }

    public static class TaskChainBuilder {
        private List<Task> tasks;

        public TaskChainBuilder() {
            tasks = new ArrayList<>();
        }

        public TaskChainBuilder add(Task task) {
            tasks.add(task);
            return this;
        }

        public TaskChain build() {
            return new TaskChain(tasks);
        }
    }
}
