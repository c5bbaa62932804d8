// Stand-in for the brinofen platform's HiAmt (the maker's class, served by no registry): an amount on BigDecimal.
package com.brinofen.atc.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.BinaryOperator;

public class HiAmt {
    private final BigDecimal value;

    public HiAmt(long value) {
        this(BigDecimal.valueOf(value));
    }

    public HiAmt(String value) {
        this(new BigDecimal(value));
    }

    private HiAmt(BigDecimal value) {
        this.value = value;
    }

    public HiAmt add(HiAmt... amts) {
        return fold(amts, BigDecimal::add);
    }

    public HiAmt sub(HiAmt... amts) {
        return fold(amts, BigDecimal::subtract);
    }

    public HiAmt mul(HiAmt... amts) {
        return fold(amts, (a, b) -> a.multiply(b).setScale(2, RoundingMode.HALF_UP));
    }

    public HiAmt div(HiAmt... amts) {
        return fold(amts, (a, b) -> a.divide(b, 2, RoundingMode.HALF_UP));
    }

    private HiAmt fold(HiAmt[] amts, BinaryOperator<BigDecimal> op) {
        BigDecimal result = value;
        for (HiAmt amt : amts) {
            result = op.apply(result, amt.value);
        }
        return new HiAmt(result);
    }

    /** -1, 0 or 1: the callers test for exactly these. */
    public int compareTo(HiAmt other) {
        return Integer.signum(value.compareTo(other.value));
    }

    @Override
    public String toString() {
        return value.toPlainString();
    }
}
