// Stand-in for the brinofen platform's HiATCUtils (the maker's class, served by no registry).
package com.brinofen.atc.common;

import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

public class HiATCUtils {

    /** Reports a component's outcome on the current message's body: MSG_CD, and MSG_INF when params are given. */
    public static void addMsg(HiMessageContext ctx, String code, String... params) {
        HiETF body = ctx.getCurrentMsg().getETFBody();
        body.setChildValue("MSG_CD", code);
        if (params.length > 0) {
            body.setChildValue("MSG_INF", String.join(",", params));
        }
    }
}
