/*
 * Splits a requested refund of an order across the cash, card and third tenders, and works out how
 * much of each tender's fee is handed back. execute reads its inputs from the INP_DAT node of the
 * current message body and checks them. It then writes CASH_RFD_AMT, CARD_RFD_AMT, RED_RFD_AMT,
 * CASH_RFD_FEE and CARD_RFD_FEE into a new OUT_DAT node. Every return gives HiRPMConstants.SUC,
 * errors included, and the real outcome is the message code added to the context through
 * HiATCUtils.addMsg. RFD_FEE_PRC_MOD chooses the fee rule, and MERC_FEE_MOD with FEE_CAL_MTH
 * refine it only in mode 0.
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

/**
 * Holds no state; all work happens in the one static method, so concurrent calls share nothing but
 * what the context and message give them.
 */
public class HiRefundCutCal {
	/**
	 * Callers must check the message added to ctx rather than the return value, since each
	 * rejection path still returns SUC after adding an error code.
	 */
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);

		HiETF root = msg.getETFBody();
		HiETF inputInf = root.getChildNode("INP_DAT");
		
		// OUT_DAT is appended before any validation, so a rejected request still leaves an empty
		// or partly filled OUT_DAT node in the body.
		HiETF outputInf = root.appendNode("OUT_DAT");
		
		HiAmt cashRfdFee = null;
		HiAmt cardRfdFee = null;
		// Scale factor for the proportional fee in mode 0: the refund-to-paid ratio is multiplied
		// by it before dividing and divided out at the end, so the ratio keeps extra digits
		// through the division.
		HiAmt accuracy = new HiAmt(10000);
		// RFD_AMT and ORD_AMT are the only mandatory amounts; each other amount below falls back
		// to zero when blank, and a blank ADM_RFD_AMT falls back to the order amount.
		if (StringUtils.isBlank(inputInf.getChildValue("RFD_AMT"))) {
			if (log.isInfoEnabled()) {
				log.info("RFD_AMT  IS  NULL");
			}
			HiATCUtils.addMsg(ctx, HiRPMMessageCode.RFD_ERR_0, new String[] {"RFD_AMT_NULL" });
			return HiRPMConstants.SUC;
		}
		HiAmt rfdAmt = new HiAmt(inputInf.getChildValue("RFD_AMT"));
		
		if (StringUtils.isBlank(inputInf.getChildValue("ORD_AMT"))) {
			if (log.isInfoEnabled()) {
				log.info("ORD_AMT  IS  NULL");
			}
			HiATCUtils.addMsg(ctx, HiRPMMessageCode.RFD_ERR_1, new String[] {"ORD_AMT_NULL" });
			return HiRPMConstants.SUC;
		}
		HiAmt ordAmt = new HiAmt(inputInf.getChildValue("ORD_AMT"));

		
		// Without an explicit admitted refund cap, the cap is the whole order amount, so the check
		// at 183 then only limits the refund to ORD_AMT.
		HiAmt admRfdAmt = null;
		if (StringUtils.isBlank(inputInf.getChildValue("ADM_RFD_AMT"))) {
			admRfdAmt = ordAmt;
		} else {
			admRfdAmt = new HiAmt(inputInf.getChildValue("ADM_RFD_AMT"));
		}
		
		// TX_AMT1..3 are the amounts paid per tender (cash, card, third); FEE_AMT1..2 are the fees
		// charged on cash and card; RFD_AMT1..3 and RFD_FEE1..2 are what earlier refunds already
		// returned; RFD_GRS is the total of earlier refunds.
		HiAmt cashAmt = null;
		if (StringUtils.isBlank(inputInf.getChildValue("TX_AMT1"))) {
			cashAmt = new HiAmt("0");
		} else {
			cashAmt = new HiAmt(inputInf.getChildValue("TX_AMT1"));
		}
		
		HiAmt cardAmt = null;
		if (StringUtils.isBlank(inputInf.getChildValue("TX_AMT2"))) {
			cardAmt = new HiAmt("0");
		} else {
			cardAmt = new HiAmt(inputInf.getChildValue("TX_AMT2"));
		}
		
		HiAmt redAmt = null;
		if (StringUtils.isBlank(inputInf.getChildValue("TX_AMT3"))) {
			redAmt = new HiAmt("0");
		} else {
			redAmt = new HiAmt(inputInf.getChildValue("TX_AMT3"));
		}
		
		HiAmt cashFee = null;
		if (StringUtils.isBlank(inputInf.getChildValue("FEE_AMT1"))) {
			cashFee = new HiAmt("0");
		} else {
			cashFee = new HiAmt(inputInf.getChildValue("FEE_AMT1"));
		}
		
		HiAmt cardFee = null;
		if (StringUtils.isBlank(inputInf.getChildValue("FEE_AMT2"))) {
			cardFee = new HiAmt("0");
		} else {
			cardFee = new HiAmt(inputInf.getChildValue("FEE_AMT2"));
		}
		
		HiAmt cashRfdGrs = null;
		if (StringUtils.isBlank(inputInf.getChildValue("RFD_AMT1"))) {
			cashRfdGrs = new HiAmt("0");
		} else {
			cashRfdGrs = new HiAmt(inputInf.getChildValue("RFD_AMT1"));
		}
		
		HiAmt cashRfdFeeGrs = null;
		if (StringUtils.isBlank(inputInf.getChildValue("RFD_FEE1"))) {
			cashRfdFeeGrs = new HiAmt("0");
		} else {
			cashRfdFeeGrs = new HiAmt(inputInf.getChildValue("RFD_FEE1"));
		}
		
		HiAmt cardRfdGrs = null;
		if (StringUtils.isBlank(inputInf.getChildValue("RFD_AMT2"))) {
			cardRfdGrs = new HiAmt("0");
		} else {
			cardRfdGrs = new HiAmt(inputInf.getChildValue("RFD_AMT2"));
		}
		
		HiAmt cardRfdFeeGrs = null;
		if (StringUtils.isBlank(inputInf.getChildValue("RFD_FEE2"))) {
			cardRfdFeeGrs = new HiAmt("0");
		} else {
			cardRfdFeeGrs = new HiAmt(inputInf.getChildValue("RFD_FEE2"));
		}
		
		HiAmt redRfdGrs = null;
		if (StringUtils.isBlank(inputInf.getChildValue("RFD_AMT3"))) {
			redRfdGrs = new HiAmt("0");
		} else {
			redRfdGrs = new HiAmt(inputInf.getChildValue("RFD_AMT3"));
		}
		
		HiAmt rfdGrs = null;
		if (StringUtils.isBlank(inputInf.getChildValue("RFD_GRS"))) {
			rfdGrs = new HiAmt("0");
		} else {
			rfdGrs = new HiAmt(inputInf.getChildValue("RFD_GRS"));
		}

		
		// Mode checks use equals on the literal, so a missing (null) value fails the check and is
		// rejected like any other value outside the allowed set.
		String feeMod = inputInf.getChildValue("MERC_FEE_MOD");
		if (!("0".equals(feeMod)) && (!("1".equals(feeMod)))
				&& (!("2".equals(feeMod)))&& (!("3".equals(feeMod)))) {
			HiATCUtils.addMsg(ctx, HiRPMMessageCode.RFD_ERR_10,
					new String[] { "FRDAMT_GT_ORDAMT" });
			log.info(new StringBuilder().append("MERC_FEE_MOD error [").append(
							feeMod).append("]").append("[0,1,2,3]").toString());
			return HiRPMConstants.SUC;
		}
		if (log.isInfoEnabled()) {
			log.info(new StringBuilder().append("MERC_FEE_MOD IS [").append(
							feeMod).append("]").toString());
		}
		
		String feeMth = inputInf.getChildValue("FEE_CAL_MTH");
		if (!("1".equals(feeMth)) && (!("2".equals(feeMth)))) {
			HiATCUtils.addMsg(ctx, HiRPMMessageCode.RFD_ERR_11,
					new String[] { "FRDAMT_GT_ORDAMT" });
			log.info(new StringBuilder().append("MERC_FEE_MOD error [").append(
					feeMth).append("]").append("[1,2]").toString());
			return HiRPMConstants.SUC;
		}
		if (log.isInfoEnabled()) {
			log.info(new StringBuilder().append("MERC_FEE_MTH IS [").append(
							feeMth).append("]").toString());
		}
		
		// RFD_FEE_PRC_MOD picks the fee rule: 1 never returns fees, 2 returns whole fees only when
		// the refund closes the order, 0 applies MERC_FEE_MOD and FEE_CAL_MTH.
		String prcMod = inputInf.getChildValue("RFD_FEE_PRC_MOD");
		if (log.isInfoEnabled()) {
			log.info(new StringBuilder().append("PRCMOD  IS [").append(prcMod)
					.append("]").toString());
		}
		if ((!("0".equals(prcMod))) && (!("1".equals(prcMod)))
				&& (!("2".equals(prcMod)))) {
			HiATCUtils.addMsg(ctx, HiRPMMessageCode.RFD_ERR_12,
					new String[] { "FRDAMT_GT_ORDAMT" });
			log.info(new StringBuilder().append("MERC_FEE_MOD error [").append(
					prcMod).append("]").append("[0,1,2]").toString());
			return HiRPMConstants.SUC;
		}
		
		// HiAmt.compareTo is tested against exactly 1, 0 and -1 throughout; here a result of 1
		// means this refund plus earlier refunds would exceed the order amount.
		if (rfdAmt.add(rfdGrs).compareTo(ordAmt) == 1) {
			HiATCUtils.addMsg(ctx, HiRPMMessageCode.RFD_ERR_2,
					new String[] { "FRDAMT_GT_ORDAMT" });
			return HiRPMConstants.SUC;
		}
		
		if (rfdAmt.compareTo(admRfdAmt) == 1) {
			HiATCUtils.addMsg(ctx, HiRPMMessageCode.RFD_ERR_3,
					new String[] { "FRDAMT_GT_AMDRFDAMT" });
			return HiRPMConstants.SUC;
		}
		
		// Earlier per-tender refunds must add up exactly to RFD_GRS; the split below relies on
		// them to find what is left on each tender.
		if (cashRfdGrs.add(cardRfdGrs).add(redRfdGrs).compareTo(rfdGrs) != 0) {
			HiATCUtils.addMsg(ctx, HiRPMMessageCode.FRD_ERR_4,
					new String[] { "CASHCARD_NE_RFDGRS" });
			return HiRPMConstants.SUC;
		}
		
		if (rfdGrs.compareTo(ordAmt) == 1) {
			HiATCUtils.addMsg(ctx, HiRPMMessageCode.RFD_ERR_5,
					new String[] { "RFDGRS_GT_ORDAMT" });
			return HiRPMConstants.SUC;
		}
		// Mode 1 always reports zero fees and only splits the amount; unlike modes 2 and 0 it does
		// not return early, so it ends at the final return.
		if ("1".equals(prcMod)) {
			outputInf.setChildValue("CASH_RFD_FEE", "0");
			outputInf.setChildValue("CARD_RFD_FEE", "0");
			// A sum below the total paid means a partial refund; an equal sum means this refund
			// closes out every tender. The split is filled cash first, then card, then the third
			// tender, by the same rule in both cases.
			if (cashRfdGrs.add(cardRfdGrs).add(redRfdGrs).add(rfdAmt)
					.compareTo(cashAmt.add(cardAmt).add(redAmt)) == -1) {
				// Cash still refundable is cashAmt minus cashRfdGrs; if it covers the whole
				// refund, everything goes back as cash.
				if (cashAmt.sub(cashRfdGrs).compareTo(rfdAmt) != -1) {
					HiAmt cashRfdAmt = rfdAmt;
					HiAmt cardRfdAmt = new HiAmt("0");
					log.info(new StringBuilder().append("CASH_RFD_AMT IS [")
							.append(cashRfdAmt.toString()).append("]")
							.toString());

					outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
					outputInf.setChildValue("CARD_RFD_AMT", "0");
					outputInf.setChildValue("RED_RFD_AMT", "0");

				} else {
					// Otherwise cash is exhausted and card takes the rest if cash plus card
					// remaining covers it. For example, cash 100, card 50, earlier cash refunds 80
					// and refund 40: cash left 20 < 40, and 150 - 80 = 70 >= 40, so cash 20 and
					// card 20.
					if (cashAmt.add(cardAmt).sub(cashRfdGrs).sub(cardRfdGrs)
							.compareTo(rfdAmt) != -1) {
						HiAmt cashRfdAmt = cashAmt.sub(cashRfdGrs);
						HiAmt cardRfdAmt = rfdAmt.sub(cashRfdAmt);
						outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
						outputInf.setChildValue("CARD_RFD_AMT",cardRfdAmt.toString());
						outputInf.setChildValue("RED_RFD_AMT", "0");

					} else {
						// Cash and card are both exhausted and the third tender takes the
						// remainder. For example, cash 100, card 50, earlier refunds cash 80 and
						// card 40, refund 40: cash 20, card 10, third 40 - 20 - 10 = 10.
						HiAmt cashRfdAmt = cashAmt.sub(cashRfdGrs);
						HiAmt cardRfdAmt = cardAmt.sub(cardRfdGrs);
						HiAmt redRfdAmt = rfdAmt.sub(cashRfdAmt).sub(cardRfdAmt);
						outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
						outputInf.setChildValue("CARD_RFD_AMT",cardRfdAmt.toString());
						outputInf.setChildValue("RED_RFD_AMT",redRfdAmt.toString());

					}
				}
				HiATCUtils.addMsg(ctx, HiRPMMessageCode.SUC, new String[0]);
			} else {
				// Reaching here means the sum is not below the total paid; anything but an exact
				// match means the refund overshoots what was paid and is rejected.
				if (cashRfdGrs.add(cardRfdGrs).add(redRfdGrs).add(rfdAmt)
						.compareTo(cashAmt.add(cardAmt).add(redAmt)) != 0) {
					HiATCUtils.addMsg(ctx, HiRPMMessageCode.RFD_ERR_3,
							new String[] { "FRDAMT_GT_AMDRFDAMT" });
					
					return HiRPMConstants.SUC;
				}
				if (cashAmt.sub(cashRfdGrs).compareTo(rfdAmt) != -1) {
					HiAmt cashRfdAmt = rfdAmt;
					HiAmt cardRfdAmt = new HiAmt(0);
					outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
					outputInf.setChildValue("CARD_RFD_AMT", "0");
					outputInf.setChildValue("RED_RFD_AMT", "0");

				} else {
					if (cashAmt.add(cardAmt).sub(cashRfdGrs).sub(cardRfdGrs)
							.compareTo(rfdAmt) != -1) {
						HiAmt cashRfdAmt = cashAmt.sub(cashRfdGrs);
						HiAmt cardRfdAmt = rfdAmt.sub(cashRfdAmt);
						outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
						outputInf.setChildValue("CARD_RFD_AMT",cardRfdAmt.toString());
						outputInf.setChildValue("RED_RFD_AMT", "0");

					} else {
						HiAmt cashRfdAmt = cashAmt.sub(cashRfdGrs);
						HiAmt cardRfdAmt = cardAmt.sub(cardRfdGrs);
						HiAmt redRfdAmt = rfdAmt.sub(cashRfdAmt).sub(cardRfdAmt);
						outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
						outputInf.setChildValue("CARD_RFD_AMT",cardRfdAmt.toString());
						outputInf.setChildValue("RED_RFD_AMT",redRfdAmt.toString());

					}
				}
				HiATCUtils.addMsg(ctx, HiRPMMessageCode.SUC, new String[0]);
			}
		} else if ("2".equals(prcMod)) {
			// Mode 2: a partial refund returns no fee.
			if (cashRfdGrs.add(cardRfdGrs).add(redRfdGrs).add(rfdAmt)
					.compareTo(cashAmt.add(cardAmt).add(redAmt)) == -1) {
				outputInf.setChildValue("CASH_RFD_FEE", "0");
				outputInf.setChildValue("CARD_RFD_FEE", "0");
				if (cashAmt.sub(cashRfdGrs).compareTo(rfdAmt) != -1) {
					HiAmt cashRfdAmt = rfdAmt;
					HiAmt cardRfdAmt = new HiAmt("0");
					log.info(new StringBuilder().append("CASH_RFD_AMT IS [")
							.append(cashRfdAmt.toString()).append("]")
							.toString());

					outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
					outputInf.setChildValue("CARD_RFD_AMT", "0");
					outputInf.setChildValue("RED_RFD_AMT", "0");

				} else {
					if (cashAmt.add(cardAmt).sub(cashRfdGrs).sub(cardRfdGrs)
							.compareTo(rfdAmt) != -1) {
						HiAmt cashRfdAmt = cashAmt.sub(cashRfdGrs);
						HiAmt cardRfdAmt = rfdAmt.sub(cashRfdAmt);
						outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
						outputInf.setChildValue("CARD_RFD_AMT",cardRfdAmt.toString());
						outputInf.setChildValue("RED_RFD_AMT", "0");

					} else {
						HiAmt cashRfdAmt = cashAmt.sub(cashRfdGrs);
						HiAmt cardRfdAmt = cardAmt.sub(cardRfdGrs);
						HiAmt redRfdAmt = rfdAmt.sub(cashRfdAmt).sub(cardRfdAmt);
						outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
						outputInf.setChildValue("CARD_RFD_AMT",cardRfdAmt.toString());
						outputInf.setChildValue("RED_RFD_AMT",redRfdAmt.toString());

					}
				}
				HiATCUtils.addMsg(ctx, HiRPMMessageCode.SUC, new String[0]);
				return HiRPMConstants.SUC;
			}
			// When the refund exactly closes the order, the full charged fees are reported, not
			// fees net of RFD_FEE1/RFD_FEE2.
			if (cashRfdGrs.add(cardRfdGrs).add(redRfdGrs).add(rfdAmt)
					.compareTo(cashAmt.add(cardAmt).add(redAmt)) == 0) {
				outputInf.setChildValue("CASH_RFD_FEE",cashFee.toString());
				outputInf.setChildValue("CARD_RFD_FEE",cardFee.toString());
				if (cashAmt.sub(cashRfdGrs).compareTo(rfdAmt) != -1) {
					HiAmt cashRfdAmt = rfdAmt;
					HiAmt cardRfdAmt = new HiAmt(0);
					outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
					outputInf.setChildValue("CARD_RFD_AMT", "0");
					outputInf.setChildValue("RED_RFD_AMT", "0");

				} else {
					if (cashAmt.add(cardAmt).sub(cashRfdGrs).sub(cardRfdGrs)
							.compareTo(rfdAmt) != -1) {
						HiAmt cashRfdAmt = cashAmt.sub(cashRfdGrs);
						HiAmt cardRfdAmt = rfdAmt.sub(cashRfdAmt);
						outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
						outputInf.setChildValue("CARD_RFD_AMT",cardRfdAmt.toString());
						outputInf.setChildValue("RED_RFD_AMT", "0");
					} else {
						HiAmt cashRfdAmt = cashAmt.sub(cashRfdGrs);
						HiAmt cardRfdAmt = cardAmt.sub(cardRfdGrs);
						HiAmt redRfdAmt = rfdAmt.sub(cashRfdAmt).sub(cardRfdAmt);
						outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
						outputInf.setChildValue("CARD_RFD_AMT",cardRfdAmt.toString());
						outputInf.setChildValue("RED_RFD_AMT",redRfdAmt.toString());

					}
				}
				HiATCUtils.addMsg(ctx, HiRPMMessageCode.SUC, new String[0]);
				return HiRPMConstants.SUC;
			}
			// The sum exceeds the total paid, so the refund is rejected without writing any
			// amounts.
			HiATCUtils.addMsg(ctx, HiRPMMessageCode.RFD_ERR_3,
					new String[] { "FRDAMT_GT_AMDRFDAMT" });
			return HiRPMConstants.SUC;
		} else if ("0".equals(prcMod)) {
			// Mode 0, partial refund: the amount split is done first because the proportional fee
			// below needs cashRfdAmt and cardRfdAmt. These are declared outside the branches for
			// that reason.
			if (cashRfdGrs.add(cardRfdGrs).add(redRfdGrs).add(rfdAmt)
					.compareTo(cashAmt.add(cardAmt).add(redAmt)) == -1) {
				HiAmt cashRfdAmt;
				HiAmt cardRfdAmt;
				if (cashAmt.sub(cashRfdGrs).compareTo(rfdAmt) != -1) {
					cashRfdAmt = rfdAmt;
					cardRfdAmt = new HiAmt("0");
					log.info(new StringBuilder().append("CASH_RFD_AMT IS [")
							.append(cashRfdAmt.toString()).append("]")
							.toString());

					outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
					outputInf.setChildValue("CARD_RFD_AMT", "0");
					outputInf.setChildValue("RED_RFD_AMT", "0");

				} else {
					if (cashAmt.add(cardAmt).sub(cashRfdGrs).sub(cardRfdGrs)
							.compareTo(rfdAmt) != -1) {
						cashRfdAmt = cashAmt.sub(cashRfdGrs);
						cardRfdAmt = rfdAmt.sub(cashRfdAmt);
						outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
						outputInf.setChildValue("CARD_RFD_AMT",cardRfdAmt.toString());
						outputInf.setChildValue("RED_RFD_AMT", "0");

					} else {
						cashRfdAmt = cashAmt.sub(cashRfdGrs);
						cardRfdAmt = cardAmt.sub(cardRfdGrs);
						HiAmt redRfdAmt = rfdAmt.sub(cashRfdAmt).sub(cardRfdAmt);
						outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
						outputInf.setChildValue("CARD_RFD_AMT",cardRfdAmt.toString());
						outputInf.setChildValue("RED_RFD_AMT",redRfdAmt.toString());

					}
				}
				// MERC_FEE_MOD 0 or 3 returns no fee whatever FEE_CAL_MTH says; modes 1 and 2 fall
				// through to the method checks.
				if ((("0".equals(feeMod))) || (("3".equals(feeMod)))) {
					outputInf.setChildValue("CASH_RFD_FEE", "0");
					outputInf.setChildValue("CARD_RFD_FEE", "0");
					HiATCUtils.addMsg(ctx, HiRPMMessageCode.SUC, new String[0]);
					return HiRPMConstants.SUC;
				}
				// With FEE_CAL_MTH 1, a partial refund returns no fee; fees come back only on the
				// closing refund (see 490).
				if ("1".equals(feeMth)) {
					outputInf.setChildValue("CASH_RFD_FEE", "0");
					outputInf.setChildValue("CARD_RFD_FEE", "0");
					HiATCUtils.addMsg(ctx, HiRPMMessageCode.SUC, new String[0]);
					return HiRPMConstants.SUC;
				}
				// With FEE_CAL_MTH 2, fees are returned in proportion to the tender amount
				// refunded. Both start at zero so a tender with nothing refunded keeps a zero fee.
				// The third tender has no fee.
				if ("2".equals(feeMth)) {
					outputInf.setChildValue("CASH_RFD_FEE", "0");
					outputInf.setChildValue("CARD_RFD_FEE", "0");
					if (cashRfdAmt.compareTo(new HiAmt(0)) == 1) {
						log.info(new StringBuilder().append("[").append(
										cashRfdAmt.toString()).append(";")
												.append(cashAmt.toString())
												.append(";").append(
														cashFee.toString())
										.append("]").toString());

						// Share of the cash fee equal to the share of cash refunded. For example,
						// refund 30 of cash 100 with fee 2 gives 30×10000/100 = 3000, ×2 = 6000,
						// /10000 = 0.6 in exact arithmetic.
						cashRfdFee = cashRfdAmt.mul(accuracy).div(cashAmt).mul(cashFee).div(accuracy);

						log.info(new StringBuilder().append("[")
								.append(cashRfdFee.toString()).toString());
						// The proportional fee is capped at the cash fee not yet returned
						// (FEE_AMT1 minus RFD_FEE1), so repeated partial refunds never return more
						// than the fee charged.
						if (cashFee.sub(cashRfdFeeGrs).compareTo(cashRfdFee) == -1) {
							cashRfdFee = cashFee.sub(cashRfdFeeGrs);
							outputInf.setChildValue( "CASH_RFD_FEE", cashRfdFee.toString());
							
							log.info(new StringBuilder().append("CASH_RFD_FEE IS [").append(
											cashRfdFee).append("]").toString());
						}
				
						// Written again after the cap so the output holds the capped value when
						// the cap applied and the proportional value otherwise.
						outputInf.setChildValue("CASH_RFD_FEE",
								cashRfdFee.toString());
						if (cardRfdAmt.compareTo(new HiAmt(0)) == 0) {
							cardRfdFee = new HiAmt("0");
							outputInf.setChildValue("CARD_RFD_FEE",cardRfdFee.toString());
							
							log.info(new StringBuilder().append("CARD_RFD_FEE IS [").append(
											cardRfdFee).append("]").toString());
						}

					}
					// Same proportional rule and cap for card, using the card amount paid and
					// FEE_AMT2 minus RFD_FEE2. This check runs whether or not cash was refunded,
					// so a split refund gets both fees.
					if (cardRfdAmt.compareTo(new HiAmt(0)) == 1) {
						cardRfdFee = cardRfdAmt.mul(accuracy).div(cardAmt)
								.mul(cardFee).div(accuracy);
						if (cardFee.sub(cardRfdFeeGrs).compareTo(cardRfdFee) == -1) {
							cardRfdFee = cardFee.sub(cardRfdFeeGrs);
							outputInf.setChildValue("CARD_RFD_FEE",cardRfdFee.toString());
							
							log.info(new StringBuilder().append("CARD_RFD_FEE IS [").append(
											cardRfdFee).append("]").toString());
						}
				
						outputInf.setChildValue("CARD_RFD_FEE",cardRfdFee.toString());
						if (cashRfdAmt.compareTo(new HiAmt(0)) == 0) {
							cashRfdFee = new HiAmt("0");
							outputInf.setChildValue("CASH_RFD_FEE", cashRfdFee
									.toString());
	
							log.info(new StringBuilder().append("CASH_RFD_FEE IS [").append(
											cashRfdFee).append("]").toString());
						}

					}
					HiATCUtils.addMsg(ctx, HiRPMMessageCode.SUC, new String[0]);
					return HiRPMConstants.SUC;
				}
			} else {
				// Mode 0, closing refund: the refund must exactly match what remains on all
				// tenders, otherwise it is rejected before any amounts are written.
				if (cashRfdGrs.add(cardRfdGrs).add(redRfdGrs).add(rfdAmt)
						.compareTo(cashAmt.add(cardAmt).add(redAmt)) != 0) {
					HiATCUtils.addMsg(ctx, HiRPMMessageCode.RFD_ERR_3,
							new String[] { "FRDAMT_GT_AMDRFDAMT" });
					return HiRPMConstants.SUC;
				}
				if (cashAmt.sub(cashRfdGrs).compareTo(rfdAmt) != -1) {
					HiAmt cashRfdAmt = rfdAmt;
					HiAmt cardRfdAmt = new HiAmt(0);
					outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
					outputInf.setChildValue("CARD_RFD_AMT", "0");
					outputInf.setChildValue("RED_RFD_AMT", "0");

				} else {
					if (cashAmt.add(cardAmt).sub(cashRfdGrs).sub(cardRfdGrs)
							.compareTo(rfdAmt) != -1) {
						HiAmt cashRfdAmt = cashAmt.sub(cashRfdGrs);
						HiAmt cardRfdAmt = rfdAmt.sub(cashRfdAmt);
						outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
						outputInf.setChildValue("CARD_RFD_AMT",cardRfdAmt.toString());
						outputInf.setChildValue("RED_RFD_AMT", "0");

					} else {
						HiAmt cashRfdAmt = cashAmt.sub(cashRfdGrs);
						HiAmt cardRfdAmt = cardAmt.sub(cardRfdGrs);
						HiAmt redRfdAmt = rfdAmt.sub(cashRfdAmt).sub(cardRfdAmt);
						outputInf.setChildValue("CASH_RFD_AMT",cashRfdAmt.toString());
						outputInf.setChildValue("CARD_RFD_AMT",cardRfdAmt.toString());
						outputInf.setChildValue("RED_RFD_AMT",redRfdAmt.toString());

					}
				}
				// Fee handling for the closing refund mirrors the partial case, but the chosen
				// method now releases what is still owed.
				if ((("0".equals(feeMod))) || (("3".equals(feeMod)))) {
					outputInf.setChildValue("CASH_RFD_FEE", "0");
					outputInf.setChildValue("CARD_RFD_FEE", "0");
					HiATCUtils.addMsg(ctx, HiRPMMessageCode.SUC, new String[0]);
					return HiRPMConstants.SUC;
				}
				// FEE_CAL_MTH 1 returned nothing on partial refunds, so the closing refund returns
				// the full charged fees.
				if ("1".equals(feeMth)) {
					outputInf.setChildValue("CASH_RFD_FEE",cashFee.toString());
					outputInf.setChildValue("CARD_RFD_FEE",cardFee.toString());
					HiATCUtils.addMsg(ctx, HiRPMMessageCode.SUC, new String[0]);
					return HiRPMConstants.SUC;
				}
				// FEE_CAL_MTH 2 already returned proportional shares on partial refunds, so the
				// closing refund returns only the remainder. For example, fee 2 with 0.6 returned
				// earlier gives 1.4.
				if ("2".equals(feeMth)) {
					cashRfdFee = cashFee.sub(cashRfdFeeGrs);
					outputInf.setChildValue("CASH_RFD_FEE",cashRfdFee.toString());
					
					log.info(new StringBuilder().append("CASH_RFD_FEE IS [").append(
							cashRfdFee).append("]").toString());
					cardRfdFee = cardFee.sub(cardRfdFeeGrs);
					outputInf.setChildValue("CARD_RFD_FEE",cardRfdFee.toString());
					
					log.info(new StringBuilder().append("CARD_RFD_FEE IS [").append(
							cardRfdFee).append("]").toString());
					HiATCUtils.addMsg(ctx, HiRPMMessageCode.SUC, new String[0]);
					return HiRPMConstants.SUC;
				}
			}
		}
		// Reached by mode 1 after its message was added, and by any mode 0 path whose fee method
		// matched no branch.
		return HiRPMConstants.SUC;
	}
}
