package com.yc.framework.plugin.gcf.util;

/** Handles the runtime's generic connections. */
public interface ConnectionHandler {
}
