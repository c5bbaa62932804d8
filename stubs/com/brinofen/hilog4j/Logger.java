// Stand-in for the brinofen platform's hilog4j Logger (the maker's class, served by no registry):
// hands on to java.util.logging, which writes to stderr.
package com.brinofen.hilog4j;

import java.util.logging.Level;

public class Logger {
    private final java.util.logging.Logger target;

    Logger(java.util.logging.Logger target) {
        this.target = target;
    }

    public boolean isInfoEnabled() {
        return target.isLoggable(Level.INFO);
    }

    public void info(String message) {
        target.info(message);
    }
}
