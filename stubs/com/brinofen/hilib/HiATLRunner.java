// Stand-in for the brinofen platform's part: starts one component from the command line.
// Arguments: the component's class name, then KEY=VALUE pairs for INP_DAT.
package com.brinofen.hilib;

import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

public class HiATLRunner {

    public static void main(String[] args) throws Exception {
        HiMessage msg = new HiMessage();
        HiETF input = msg.getETFBody().appendNode("INP_DAT");
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            input.setChildValue(pair[0], pair.length > 1 ? pair[1] : "");
        }
        Object result = Class.forName(args[0])
                .getMethod("execute", HiATLParam.class, HiMessageContext.class)
                .invoke(null, new HiATLParam(), new HiMessageContext(msg));
        System.out.println("RETURN=" + result);
        System.out.print(msg.getETFBody());
    }
}
