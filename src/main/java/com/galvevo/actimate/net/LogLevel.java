package com.galvevo.actimate.net;

/**
 * Severity of a log message, from the most talkative to the most severe.
 */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
