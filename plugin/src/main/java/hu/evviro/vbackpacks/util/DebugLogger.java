/*
 * Logs messages at info level with a "[Debug] " prefix, but only while the debug flag, set through
 * the Lombok setter, is true.
 */
package hu.evviro.vbackpacks.util;

import java.util.logging.Logger;

import lombok.Setter;

@Setter
public final class DebugLogger {
    private final Logger logger;
    private boolean debug;

    public DebugLogger(Logger logger) {
        this.logger = logger;
    }

    public void debug(String message) {
        if (debug) {
            logger.info("[Debug] " + message);
        }
    }
}
