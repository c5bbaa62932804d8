// Stand-in for the brinofen platform's HiLog (the maker's class, served by no registry).
package com.brinofen.hilog4j;

import com.brinofen.message.HiMessage;

public class HiLog {

    public static Logger getLogger(HiMessage msg) {
        return new Logger(java.util.logging.Logger.getLogger("com.brinofen.hilog4j"));
    }
}
