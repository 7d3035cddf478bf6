/*
 * Both methods have empty bodies, so every logging call does nothing.
 */
package com.galvevo.actimate.net;

public class Logger {

    public static void log(LogLevel level, String className, String string) {
    }

    public static void logException(Exception e) {
    }
}
