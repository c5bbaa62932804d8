package com.brinofen.rpm.atc;

import static org.junit.Assert.assertEquals;

import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;

/** Builds a message the way the platform hands it to a component, and reads back what the component wrote. */
final class AtcMessages {

    /** A message whose INP_DAT holds the base KEY=VALUE pairs, each override replacing or adding one. */
    static HiMessage withInput(String[] base, String... overrides) {
        // Base pairs go in first and overrides after, so an override with the same key lands on
        // the base's INP_DAT child rather than adding a second one.
        HiMessage msg = new HiMessage();
        HiETF input = msg.getETFBody().appendNode("INP_DAT");
        for (String[] pairs : new String[][] {base, overrides}) {
            for (String pair : pairs) {
                // A limit of 2 keeps any later '=' in the value, and "KEY=" gives an empty value
                // that tests use to blank a field. A pair without '=' throws here.
                String[] keyValue = pair.split("=", 2);
                input.setChildValue(keyValue[0], keyValue[1]);
            }
        }
        return msg;
    }

    /** The body's MSG_CD, and each expected KEY=VALUE pair in OUT_DAT. */
    static void assertAnswer(HiETF body, String msgCd, String... outputs) {
        assertEquals(msgCd, body.getChildValue("MSG_CD"));
        for (String pair : outputs) {
            String[] keyValue = pair.split("=", 2);
            // The key is the assertion message, so a failure names the field that differed.
            assertEquals(keyValue[0], keyValue[1], body.getChildNode("OUT_DAT").getChildValue(keyValue[0]));
        }
    }
}
