// Stand-in for the brinofen platform's HiMessage (the maker's class, served by no registry): holds its ETF body.
package com.brinofen.message;

public class HiMessage {
    private final HiETF body = new HiETF("ROOT");

    public HiETF getETFBody() {
        return body;
    }
}
