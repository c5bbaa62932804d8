/*
 * Integer return codes, where SUC is 0 and ERR is -1; HiSharingFee returns SUC on every path.
 */
package com.brinofen.rpm;

public class HiRPMConstants {
    public static int SUC = 0;
    public static int ERR = -1;
}
