package com.yc.framework.core;

import com.yc.framework.api.TaskListener;

/** Second start-up task of the activity, kept in the TaskQueue. */
final class SecondInitTask implements TaskListener {
    /**
     * Takes the activity but keeps nothing from it.
     */
    SecondInitTask(JoyYiCaiLibActivity activity) {
    }
}
