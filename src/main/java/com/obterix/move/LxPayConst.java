/*
 * Payment constants: merchandise name, version strings, and numeric app, merchant and merchandise
 * IDs. All are static but not final, so any code can reassign them.
 */
package com.obterix.move;

public class LxPayConst {
    public static String MerchandiseName = "秀币";
    public static String PayVer = "1";
    public static String ParserVer = "5";
    public static long AppID = 100001001;
    public static long MerchantID = 100001;
    public static long MerchandiseID = 100001001001L;
    public static String WeiXinKey = "YOUR_WEIXIN_APP_ID";
}
