/*
 * Drives HiSharingFee on an order of 100 with a fee of 3, paid 40 in cash and 60 by card, and
 * checks how the fee is divided. Every call must return SUC, so acceptance or refusal shows only
 * in MSG_CD and OUT_DAT.
 */
package com.brinofen.rpm.atc;

import static com.brinofen.rpm.atc.AtcMessages.assertAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rpm.HiRPMConstants;

import org.junit.Test;

public class HiSharingFeeTest {

    private static final String[] ORDER = {"MERC_RCV_AMT1=100", "FEE=3", "CASH_AMT=40", "CARD_AMT=60"};

    private static HiETF share(String... input) throws HiException {
        HiMessage msg = AtcMessages.withInput(ORDER, input);
        assertEquals(HiRPMConstants.SUC, HiSharingFee.execute(new HiATLParam(), new HiMessageContext(msg)));
        return msg.getETFBody();
    }

    @Test
    public void feeIsSplitInProportionToCashAndCard() throws HiException {
        // The fee splits as 3 × 40/100 = 1.20 and 3 × 60/100 = 1.80, both at two decimals.
        assertAnswer(share(), "RPM00000", "CASH_FEE=1.20", "CARD_FEE=1.80");
    }

    @Test
    public void singlePartOrNoFeeTakesNoProportion() throws HiException {
        // When only one part is paid, that part takes the whole fee as given, written 3 rather
        // than 3.00.
        assertAnswer(share("CASH_AMT=100", "CARD_AMT=0"), "RPM00000", "CASH_FEE=3", "CARD_FEE=0");
        assertAnswer(share("CASH_AMT=0", "CARD_AMT=100"), "RPM00000", "CASH_FEE=0", "CARD_FEE=3");
        assertAnswer(share("FEE="), "RPM00000", "CASH_FEE=0", "CARD_FEE=0");
    }

    @Test
    public void partsThatDoNotMakeTheOrderAreRefused() throws HiException {
        // 40 + 50 = 90 falls short of the 100 received, and a blank MERC_RCV_AMT1 is refused in
        // the same way. Neither case writes OUT_DAT.
        for (HiETF body : new HiETF[] {share("CARD_AMT=50"), share("MERC_RCV_AMT1=")}) {
            assertAnswer(body, "RPM22403");
            assertNull(body.getChildNode("OUT_DAT"));
        }
    }
}
