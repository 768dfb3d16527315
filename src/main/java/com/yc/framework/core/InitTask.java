package com.yc.framework.core;

import com.yc.framework.api.TaskListener;

/** First start-up task of the activity, kept in the TaskQueue. */
final class InitTask implements TaskListener {
    /**
     * Takes the activity but keeps nothing from it.
     */
    InitTask(JoyYiCaiLibActivity activity) {
    }
}
