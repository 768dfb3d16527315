package com.yc.framework.api;

/** A task kept in the runtime's TaskQueue. */
public interface TaskListener {
}
