/*
 * Holds account-type identifiers as public string fields, grouped by region under the existing
 * heading. A field's value is not always the same as its name: papawan holds "ppy", iddgame holds
 * "idd" and iapppay holds "ibei", so code that compares strings must use the value. The fields are
 * static but not final, so an assignment anywhere changes what every reader sees.
 */
package org.brasafen.plugins;

public class AccountEnum {
    public static String v1sdk    = "v1sdk";
    public static String google   = "google";
    public static String facebook = "facebook";

    // 中文区
    public static String ile        = "ile";
    public static String yljh       = "yljh";
    public static String papa       = "papa";
    public static String duokemeng  = "duokemeng";
    public static String longyuan   = "longyuan";
    public static String lehihi     = "lehihi";
    public static String ifeng      = "ifeng";
    public static String hanfeng    = "hanfeng";
    public static String ttyuyin    = "ttyuyin";
    /**
     * A field name cannot begin with a digit, so these identifiers take an m prefix, and their
     * values carry the same prefix.
     */
    public static String m9377      = "m9377";
    public static String m40407     = "m40407";
    public static String m07073     = "m07073";
    public static String muzhiwan   = "muzhiwan";
    public static String sogou      = "sogou";
    public static String meizu      = "meizu";
    public static String kuaiyong   = "kuaiyong";
    public static String yunfeng    = "yunfeng";
    public static String m4399      = "m4399";
    public static String mumayi     = "mumayi";
    public static String baidu      = "baidu";
    public static String leshi      = "leshi";
    public static String lenovo     = "lenovo";
    public static String eddakings  = "eddakings";
    /**
     * The value is shorter than the field name, so incoming data will contain "ppy", not
     * "papawan".
     */
    public static String papawan    = "ppy";
    public static String wandoujia  = "wandoujia";
    public static String htc        = "htc";
    public static String anzhi      = "anzhi";
    public static String uc         = "uc";
    public static String xingyun    = "xingyun";
    public static String shuowan    = "shuowan";
    public static String samsung    = "samsung";
    public static String iddgame    = "idd";
    public static String amigo      = "amigo";
    public static String huawei     = "huawei";
    public static String miui       = "miui";
    public static String appchina   = "appchina";
    public static String sushen     = "sushen";
    public static String jodoplay   = "jodoplay";
    public static String pengyouwan = "pengyouwan";
    public static String oppo       = "oppo";
    public static String coolpad    = "coolpad";
    public static String iapppay    = "ibei";
    public static String qihoo_360  = "qihoo_360";
    public static String yile       = "yile";
    public static String leyou      = "leyou";
    public static String vivo       = "vivo";
    public static String downjoy    = "downjoy";
    public static String guopan     = "guopan";
    public static String haomeng    = "haomeng";
    public static String yyb        = "yyb";
    public static String shunwang   = "shunwang";

    /**
     * All four regional fields hold the same value, so a received identifier cannot tell the
     * regions apart; only the field used in code differs.
     */
    public static String jingqi_tw_android = "jingqi";
    public static String jingqi_hk_android = "jingqi";
    public static String jingqi_ko_android = "jingqi";
    public static String jingqi_th_android = "jingqi";
}
