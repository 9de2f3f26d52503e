package com.meldator.internal;

/**
 * Receives the page's commands: each public method taking a Map of parameters is a command of
 * the same name.
 */
public interface CommandHandler {
}
