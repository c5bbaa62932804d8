/*
 * Message codes that HiSharingFee adds to the context to report its outcome: SUC marks a completed
 * fee split and ORD_AMT_ERR marks every rejected input. Each field is a public static, non-final
 * String, so any code can reassign its value at run time.
 */
package com.brinofen.rpm;

public class HiRPMMessageCode {

    public static String SUC = "RPM00000";

    public static String ORD_AMT_ERR = "RPM22403";

    public static String RFD_ERR_0 = "RPM22404";
    public static String RFD_ERR_1 = "RPM22405";
    public static String RFD_ERR_2 = "RPM22406";
    public static String RFD_ERR_3 = "RPM22407";
    public static String FRD_ERR_4 = "RPM22408";
    public static String RFD_ERR_5 = "RPM22409";
    public static String RFD_ERR_6 = "RPM22410";
    public static String RFD_ERR_7 = "RPM22411";
    public static String RFD_ERR_8 = "RPM22412";
    public static String RFD_ERR_9 = "RPM22413";
    public static String RFD_ERR_10 = "RPM22414";
    public static String RFD_ERR_11 = "RPM22415";
    public static String RFD_ERR_12 = "RPM22416";

}
