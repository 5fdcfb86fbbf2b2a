/*
 * Adapts the MQTT client's Logger interface onto LogTool, so the MQTT library's messages land in
 * the same log under the tag MQTT. One static switch, set through setMqttLoggable, gates every
 * level at once. It starts false, so nothing is written until it is turned on, and LogTool also
 * drops messages until it has been initialized. Every level is written through LogTool.i, and the
 * level shows up only as its numeric constant at the front of the text. Only the per-level methods
 * produce output; the generic log, trace, dump, formatting and resource hooks do nothing.
 */
package com.zallarix.pushservice.sdk.misc;

import org.eclipse.paho.client.mqttv3.logging.Logger;

import java.util.Arrays;
import java.util.ResourceBundle;

public class MqttLogger implements Logger {
    private static final String TAG = "MQTT";
    /**
     * Static, so one call affects every MqttLogger instance the MQTT client creates.
     */
    private static boolean sMqttLoggable = false;

    private static final String SPLIT = "-";
    private static final String BRACKET_L = "(";
    private static final String BRACKET_R = ")";
    private static final String EMPTY = "";

    public static void setMqttLoggable(boolean loggable) {
        sMqttLoggable = loggable;
    }

    /**
     * Ignored; the tag stays MQTT whatever resource name is given.
     */
    @Override
    public void setResourceName(String resourceName) {

    }

    /**
     * The level argument is ignored, so all levels are either all on or all off together.
     */
    @Override
    public boolean isLoggable(int level) {
        return sMqttLoggable;
    }

    /**
     * Builds the level constant, a dash, the class, the method in brackets, then the message with
     * no separator after the bracket. For example, class ClientComms, method connect and message
     * done give the level number followed by -ClientComms(connect)done.
     */
    @Override
    public void severe(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Logger.SEVERE)) {
            LogTool.i(TAG, Logger.SEVERE + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg);
        }
    }

    /**
     * Appends a dash and Arrays.toString(args). Arguments a and 1 add -[a, 1], and a null array
     * adds -null.
     */
    @Override
    public void severe(String sourceClass, String sourceMethod, String msg, Object[] args) {
        if (isLoggable(Logger.SEVERE)) {
            LogTool.i(TAG, Logger.SEVERE + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg + SPLIT + Arrays.toString(args));
        }
    }

    /**
     * The Throwable is dropped. Only the message and arguments are written, as in every
     * five-argument variant except fine.
     */
    @Override
    public void severe(String sourceClass, String sourceMethod, String msg, Object[] args, Throwable t) {
        if (isLoggable(Logger.SEVERE)) {
            LogTool.i(TAG, Logger.SEVERE + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg + SPLIT + Arrays.toString(args));
        }
    }

    /**
     * Same format as severe with the WARNING constant in front. Each later level repeats this
     * pattern and differs only in its constant.
     */
    @Override
    public void warning(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Logger.WARNING)) {
            LogTool.i(TAG, Logger.WARNING + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg);
        }
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg, Object[] args) {
        if (isLoggable(Logger.WARNING)) {
            LogTool.i(TAG, Logger.WARNING + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg + SPLIT + Arrays.toString(args));
        }
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg, Object[] args, Throwable t) {
        if (isLoggable(Logger.WARNING)) {
            LogTool.i(TAG, Logger.WARNING + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg + SPLIT + Arrays.toString(args));
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Logger.INFO)) {
            LogTool.i(TAG, Logger.INFO + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg);
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg, Object[] args) {
        if (isLoggable(Logger.INFO)) {
            LogTool.i(TAG, Logger.INFO + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg + SPLIT + Arrays.toString(args));
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg, Object[] args, Throwable t) {
        if (isLoggable(Logger.INFO)) {
            LogTool.i(TAG, Logger.INFO + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg + SPLIT + Arrays.toString(args));
        }
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Logger.CONFIG)) {
            LogTool.i(TAG, Logger.CONFIG + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg);
        }
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg, Object[] args) {
        if (isLoggable(Logger.CONFIG)) {
            LogTool.i(TAG, Logger.CONFIG + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg + SPLIT + Arrays.toString(args));
        }
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg, Object[] args, Throwable t) {
        if (isLoggable(Logger.CONFIG)) {
            LogTool.i(TAG, Logger.CONFIG + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg + SPLIT + Arrays.toString(args));
        }
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Logger.FINE)) {
            LogTool.i(TAG, Logger.FINE + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg);
        }
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg, Object[] args) {
        if (isLoggable(Logger.FINE)) {
            LogTool.i(TAG, Logger.FINE + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg + SPLIT + Arrays.toString(args));
        }
    }

    /**
     * Unlike the other five-argument variants, this one also appends a dash and the Throwable's
     * message.
     */
    @Override
    public void fine(String sourceClass, String sourceMethod, String msg, Object[] args, Throwable t) {
        if (isLoggable(Logger.FINE)) {
            LogTool.i(TAG, Logger.FINE + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg
                    + SPLIT + Arrays.toString(args) + SPLIT + (t == null ? null : t.getMessage()));
        }
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Logger.FINER)) {
            LogTool.i(TAG, Logger.FINER + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg);
        }
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg, Object[] args) {
        if (isLoggable(Logger.FINER)) {
            LogTool.i(TAG, Logger.FINER + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg + SPLIT + Arrays.toString(args));
        }
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg, Object[] args, Throwable t) {
        if (isLoggable(Logger.FINER)) {
            LogTool.i(TAG, Logger.FINER + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg + SPLIT + Arrays.toString(args));
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Logger.FINEST)) {
            LogTool.i(TAG, Logger.FINEST + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg);
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg, Object[] args) {
        if (isLoggable(Logger.FINEST)) {
            LogTool.i(TAG, Logger.FINEST + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg + SPLIT + Arrays.toString(args));
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg, Object[] args, Throwable t) {
        if (isLoggable(Logger.FINEST)) {
            LogTool.i(TAG, Logger.FINEST + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R +  msg + SPLIT + Arrays.toString(args));
        }
    }

    /**
     * Ignored, so any resource bundle or names passed by the MQTT client are never used for
     * message lookup.
     */
    @Override
    public void initialise(ResourceBundle resourceBundle, String s, String s1) {

    }

    /**
     * log and trace do nothing, so messages sent through these generic entry points produce no
     * output even when logging is on.
     */
    @Override
    public void log(int level, String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown) {

    }

    @Override
    public void trace(int level, String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown) {

    }

    @Override
    public void dumpTrace() {

    }

    /**
     * Always returns an empty string, so any message formatted through this logger comes back as
     * empty text.
     */
    @Override
    public String formatMessage(String msg, Object[] args) {
        return EMPTY;
    }
}
