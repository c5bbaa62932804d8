/*
 * Drives HiRefundCutCal through its platform entry point on one fixed order and checks the refund
 * split it writes. Each test lays its own KEY=VALUE overrides over ORDER, so only the named fields
 * differ. refund() requires the SUC return every time, so even refused input shows only through
 * MSG_CD in the body.
 */
package com.brinofen.rpm.atc;

import static com.brinofen.rpm.atc.AtcMessages.assertAnswer;
import static org.junit.Assert.assertEquals;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rpm.HiRPMConstants;

import org.junit.Test;

public class HiRefundCutCalTest {

    /** An order of 100: 60 cash with a 0.60 fee, 40 card with a 0.40 fee; fees refunded in proportion. */
    private static final String[] ORDER = {"ORD_AMT=100", "TX_AMT1=60", "TX_AMT2=40", "FEE_AMT1=0.60",
            "FEE_AMT2=0.40", "MERC_FEE_MOD=1", "FEE_CAL_MTH=2", "RFD_FEE_PRC_MOD=0"};

    /**
     * Returns the whole body rather than OUT_DAT, because assertAnswer reads MSG_CD beside
     * OUT_DAT.
     */
    private static HiETF refund(String... input) throws HiException {
        HiMessage msg = AtcMessages.withInput(ORDER, input);
        assertEquals(HiRPMConstants.SUC, HiRefundCutCal.execute(new HiATLParam(), new HiMessageContext(msg)));
        return msg.getETFBody();
    }

    @Test
    public void partialRefundTakesCashFirstAndItsShareOfTheFees() throws HiException {
        // 70 is more than the 60 cash, so cash is refunded in full with its whole 0.60 fee. The
        // card covers the other 10 and takes 10/40 of its 0.40 fee, which is 0.10.
        assertAnswer(refund("RFD_AMT=70"), "RPM00000", "CASH_RFD_AMT=60", "CARD_RFD_AMT=10",
                "RED_RFD_AMT=0", "CASH_RFD_FEE=0.60", "CARD_RFD_FEE=0.10");
    }

    @Test
    public void finalRefundGivesBackTheFeesStillLeft() throws HiException {
        // A first refund of 60 cash and 10 card, 70 gross, is already recorded. The last 30 come
        // from the card, whose fee still left is 0.40 - 0.10 = 0.30, while cash has no fee left,
        // hence 0.00.
        assertAnswer(refund("RFD_AMT1=60", "RFD_AMT2=10", "RFD_GRS=70", "RFD_FEE1=0.60", "RFD_FEE2=0.10",
                "RFD_AMT=30"), "RPM00000", "CASH_RFD_AMT=0", "CARD_RFD_AMT=30", "RED_RFD_AMT=0",
                "CASH_RFD_FEE=0.00", "CARD_RFD_FEE=0.30");
    }

    @Test
    public void noFeeModeSpillsOverToTheRedPacket() throws HiException {
        // TX_AMT3 adds a 20 red-packet part, so 90 takes the 50 cash, the 30 card and 10 of it.
        // Mode 1 refunds no fee, even though ORDER carries fees.
        assertAnswer(refund("RFD_FEE_PRC_MOD=1", "TX_AMT1=50", "TX_AMT2=30", "TX_AMT3=20", "RFD_AMT=90"),
                "RPM00000", "CASH_RFD_AMT=50", "CARD_RFD_AMT=30", "RED_RFD_AMT=10", "CASH_RFD_FEE=0",
                "CARD_RFD_FEE=0");
    }

    @Test
    public void wholeFeeModeRefundsFeesOnlyWithTheFinalRefund() throws HiException {
        // In mode 2 the refund of the full 100 carries both fees, while the partial 70 carries
        // none.
        assertAnswer(refund("RFD_FEE_PRC_MOD=2", "RFD_AMT=100"), "RPM00000", "CASH_RFD_AMT=60",
                "CARD_RFD_AMT=40", "CASH_RFD_FEE=0.60", "CARD_RFD_FEE=0.40");
        assertAnswer(refund("RFD_FEE_PRC_MOD=2", "RFD_AMT=70"), "RPM00000", "CASH_RFD_AMT=60",
                "CARD_RFD_AMT=10", "CASH_RFD_FEE=0", "CARD_RFD_FEE=0");
    }

    @Test
    public void inputChecksAnswerTheirCodes() throws HiException {
        // An override such as "RFD_AMT=" keeps the key with an empty value, so these cases test
        // blank input rather than a missing key.
        assertAnswer(refund("RFD_AMT="), "RPM22404");
        assertAnswer(refund("RFD_AMT=70", "ORD_AMT="), "RPM22405");
        assertAnswer(refund("RFD_AMT=70", "MERC_FEE_MOD=4"), "RPM22414");
        assertAnswer(refund("RFD_AMT=70", "RFD_AMT1=40", "RFD_GRS=40"), "RPM22406");
        assertAnswer(refund("RFD_AMT=30", "RFD_AMT1=50", "RFD_GRS=60"), "RPM22408");
    }
}
