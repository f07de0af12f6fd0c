/*
 * The failure popup with the task_done message in place of task_failed.
 */
package com.sollemex.www.sollemex;

/**
 * Tells the user that the task is done and the output is saved; OK closes it.
 */
public class Success_popup extends FaileTask_popup {

    @Override
    protected int messageId() {
        return R.string.task_done;
    }
}
