// Stand-in for the brinofen platform's HiMessageContext (the maker's class, served by no registry).
package com.brinofen.message;

public class HiMessageContext {
    private final HiMessage currentMsg;

    public HiMessageContext(HiMessage currentMsg) {
        this.currentMsg = currentMsg;
    }

    public HiMessage getCurrentMsg() {
        return currentMsg;
    }
}
