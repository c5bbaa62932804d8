/*
 * Splits a transaction fee between the cash and card parts of a payment, in proportion to each
 * part's share of the order amount. execute reads the order amount, fee, cash amount and card
 * amount from the INP_DAT node of the current message body. It checks that cash plus card equals
 * the order amount, then writes the two shares as CASH_FEE and CARD_FEE under a new OUT_DAT node.
 * Successes and rejections are both reported through a message code added to the context, and the
 * return value is always HiRPMConstants.SUC.
 */
package com.brinofen.rpm.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rpm.HiRPMConstants;
import com.brinofen.rpm.HiRPMMessageCode;

import org.apache.commons.lang.StringUtils;

public class HiSharingFee {

    /**
     * To tell a rejection from a split, callers must read the message code added to ctx, not the
     * return value: ORD_AMT_ERR means no OUT_DAT was written, SUC means it was; argsMap is not
     * read.
     */
    public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {

        HiMessage msg = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(msg);
        
        HiETF root = msg.getETFBody();
        HiETF inputInf = root.getChildNode("INP_DAT");
        // MERC_RCV_AMT1 is the order amount that the cash and card parts must add up to.
        String ordAmt = inputInf.getChildValue("MERC_RCV_AMT1");
        String totFee = inputInf.getChildValue("FEE");
        String cashAmt = inputInf.getChildValue("CASH_AMT");
        String cardAmt = inputInf.getChildValue("CARD_AMT");
        
        // A blank order amount, or an empty cash or card amount, is rejected before any HiAmt is
        // built from it.
        if(StringUtils.isBlank(ordAmt)) {
            if(log.isInfoEnabled()) log.info("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:["+ordAmt+"]\ufffd\u01f7\ufffd");
            HiATCUtils.addMsg(ctx, HiRPMMessageCode.ORD_AMT_ERR);
            return HiRPMConstants.SUC;
        }
        
        if(StringUtils.isEmpty(cashAmt)) {
            if(log.isInfoEnabled()) log.info("\ufffd\ufffd\u0221\ufffd\u05bd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdCASH_AMT\u02a7\ufffd\ufffd");
            HiATCUtils.addMsg(ctx, HiRPMMessageCode.ORD_AMT_ERR);
            return HiRPMConstants.SUC;
        }
        if(StringUtils.isEmpty(cardAmt)) {
            if(log.isInfoEnabled()) log.info("\ufffd\ufffd\u0221\ufffd\u05bd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdCARD_AMT\u02a7\ufffd\ufffd");
            HiATCUtils.addMsg(ctx, HiRPMMessageCode.ORD_AMT_ERR);
            return HiRPMConstants.SUC;
        }
        if(StringUtils.isBlank(ordAmt)) {
            if(log.isInfoEnabled()) log.info("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:["+ordAmt+"]\ufffd\u01f7\ufffd");
            HiATCUtils.addMsg(ctx, HiRPMMessageCode.ORD_AMT_ERR);
            return HiRPMConstants.SUC;
        }
        
        HiAmt cashAmt1 = new HiAmt(cashAmt);
        HiAmt cardAmt1 = new HiAmt(cardAmt);
        HiAmt ordAmt1 = new HiAmt(ordAmt);
        log.info("["+cashAmt1.toString()+"]["+cardAmt1.toString()+"]["+ordAmt1.toString()+"]");
        HiAmt sum = cashAmt1.add(cardAmt1);
        log.info("["+sum.toString()+"]");
        // The parts must match the order exactly by compareTo: order 100 with cash 30 and card 70
        // passes, while cash 30 and card 60 is rejected.
        if(sum.compareTo(ordAmt1) != 0) {
            if(log.isInfoEnabled()) log.info("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:["+ordAmt+"]"
                    +"\ufffd\ufffd\u05b5\ufffd\ufffd\ufffd\ufffd\ufffd["+cardAmt+"]"
                    +"\ufffd\u05bd\ufffd\ufffd\ufffd["+cashAmt+"]"
                    +"\ufffd\ufffd\u05b5\ufffd\ufffd\ufffd\ufffd\ufffd\u05bd\ufffd\ufffd\ufffd\u05ae\ufffd\u0372\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\ufffd\ufffd");
            HiATCUtils.addMsg(ctx, HiRPMMessageCode.ORD_AMT_ERR);
            return HiRPMConstants.SUC;
        }
        
        // A missing fee is treated as zero, which leads to the no-fee branch below.
        if(StringUtils.isBlank(totFee)) {
            totFee = "0";
        }
        if(StringUtils.isBlank(cashAmt)) {
            cashAmt = "0";
        }
        if(StringUtils.isBlank(cardAmt)) {
            cardAmt = "0";
        }
        if(log.isInfoEnabled()) log.info(
                "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:["+ordAmt+"]"
                +"\ufffd\ufffd\ufffd\ufffd\ufffd:["+totFee+"]"
                +"\ufffd\ufffd\u05b5\ufffd\ufffd\ufffd\ufffd\ufffd["+cardAmt+"]"
                +"\ufffd\u05bd\ufffd\ufffd\ufffd["+cashAmt+"]");
                
        // OUT_DAT is appended only after every check has passed, so a rejected request leaves the
        // body without it.
        HiETF outputInf = root.appendNode("OUT_DAT");
        // The shortcuts below compare text, so only the exact string "0" takes them; an amount
        // written as "0.00" falls through to the proportional split. Order matters here: when both
        // parts are "0", the whole fee goes to cash before the fee or single-part checks run.
        if("0".equals(cardAmt) && "0".equals(cashAmt)) {
            outputInf.setChildValue("CASH_FEE", totFee);
            outputInf.setChildValue("CARD_FEE", "0");
            if(log.isInfoEnabled()) log.info("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05bd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa["+outputInf.getChildValue("CASH_FEE")+"]"
                    +"\ufffd\ufffd\u05b5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa["+outputInf.getChildValue("CARD_FEE")+"]");
            HiATCUtils.addMsg(ctx, HiRPMMessageCode.SUC);
            return HiRPMConstants.SUC;
        }
        if("0".equals(totFee)) {
            //无手续费
            outputInf.setChildValue("CASH_FEE", "0");
            outputInf.setChildValue("CARD_FEE", "0");
            if(log.isInfoEnabled()) log.info("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05bd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa["+outputInf.getChildValue("CASH_FEE")+"]"
                    +"\ufffd\ufffd\u05b5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa["+outputInf.getChildValue("CARD_FEE")+"]");
            HiATCUtils.addMsg(ctx, HiRPMMessageCode.SUC);
            return HiRPMConstants.SUC;
        }
        // With no cash part, the card side carries the whole fee.
        if("0".equals(cashAmt)) {
            //全体验卡交易
            outputInf.setChildValue("CASH_FEE", "0");
            outputInf.setChildValue("CARD_FEE", totFee);
            if(log.isInfoEnabled()) log.info("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05bd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa["+outputInf.getChildValue("CASH_FEE")+"]"
                    +"\ufffd\ufffd\u05b5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa["+outputInf.getChildValue("CARD_FEE")+"]");
            HiATCUtils.addMsg(ctx, HiRPMMessageCode.SUC);
            return HiRPMConstants.SUC;
        } 
        if("0".equals(cardAmt)){
            //全现金交易
            outputInf.setChildValue("CASH_FEE", totFee);
            outputInf.setChildValue("CARD_FEE", "0");
            if(log.isInfoEnabled()) log.info("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05bd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa["+outputInf.getChildValue("CASH_FEE")+"]"
                    +"\ufffd\ufffd\u05b5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa["+outputInf.getChildValue("CARD_FEE")+"]");
            HiATCUtils.addMsg(ctx, HiRPMMessageCode.SUC);
            return HiRPMConstants.SUC;
        }
        
        HiAmt totFee1 = new HiAmt(totFee);
        // cashPro is the cash share of the order, and this line is reached only when neither part
        // is the text "0".
        HiAmt cashPro = cashAmt1.div(ordAmt1);
        if(log.isInfoEnabled()) log.info("\ufffd\ufffd\ufffd\ufffd\u0471\ufffd\ufffd\ufffd:"+cashPro.toString());
        HiAmt cashFee = totFee1.mul(cashPro);
        log.info("\ufffd\u05bd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:"+cashFee.toString());
        // The card fee is taken as the remainder rather than from its own share, so it absorbs
        // whatever the cash share leaves of the total; for example, order 100, cash 30 and fee 2
        // give cashPro 0.3, a cash fee of 0.6 and a card fee of 1.4.
        HiAmt cardFee = totFee1.sub(cashFee);
        log.info("\ufffd\ufffd\u05b5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:"+cardFee.toString());
        
        outputInf.setChildValue("CASH_FEE", cashFee.toString());
        outputInf.setChildValue("CARD_FEE", cardFee.toString());
        if(log.isInfoEnabled()) log.info("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05bd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa["+outputInf.getChildValue("CASH_FEE")+"]"
                +"\ufffd\ufffd\u05b5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa["+outputInf.getChildValue("CARD_FEE")+"]");
        HiATCUtils.addMsg(ctx, HiRPMMessageCode.SUC);
        return HiRPMConstants.SUC;
    }
}
