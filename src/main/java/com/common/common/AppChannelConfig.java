/*
 * Holds process-wide settings: a mutable application type and test flag, plus fixed tables of
 * store package names and channel keywords. UserAppHelper.setAppType writes appType and
 * UserAppHelper.getAppTypeName reads it. That name decides whether UserAppEnv answers native calls
 * itself or forwards them.
 */
package com.common.common;

public class AppChannelConfig {

    /**
     * 应用类型，表明当前的应用的角色。
     */
    public static AppType appType = AppType.COCOS_GAME_APP;

    /**
     * UserAppHelper.isTestMode returns this flag unchanged; it starts false and nothing here
     * assigns it.
     */
    public static boolean testMode = false;

    /**
     * This list and channelKeywords each hold 32 entries; this one holds full package identifiers,
     * while the keyword lists hold short lowercase tokens.
     */
    public static final String[] appStorePackages = {"app.aligame.cn", "cn.goapk.market",
            "com.baidu.appsearch", "com.aspire.mm", "com.egame", "com.infinit.wostore.ui",
            "com.gionee.aora.market", "com.android.vending", "com.hiapk.marketpho",
            "com.huawei.appmarket", "com.qiyi.video", "com.lenovo.leos.appstore",
            "com.letv.app.appstore", "com.market2345", "com.qihoo.appstore", "com.m4399.gamecenter",
            "com.meizu.store", "com.mumayi.market.ui", "cn.ninegame.gamemanager.yz",
            "com.oppo.market", "com.sec.android.app.samsungapps", "com.sogou.androidtool",
            "com.tencent.android.qqdownloader", "com.bbk.appstore", "com.wandoujia.phoenix2",
            "com.xiaomi.market", "com.yingyonghui.market", "com.joinme.maindaemon",
            "com.amazon.venezia", "com.xmcy.hykb", "com.taptap", "com.hihonor.appmarket"};

    public static final String[] channelKeywords = {"ali", "anzhi", "baidu", "yidong", "tianyi",
            "liantong", "jinli", "google", "anzhuo", "huawei", "iqiyi", "lianxiang", "letv",
            "2345", "360", "4399", "meizu", "mumayi", "jiuyou", "oppo", "samsung", "sougou",
            "tencent", "vivo", "wandoujia", "xiaomi", "yingyonghui", "zte", "amazon", "hykb",
            "tap", "honor"};

    /**
     * A keyword set separate from channelKeywords: it has tokens absent there, such as "gdt", and
     * lacks others, so a channel string can match one list and not the other.
     */
    public static final String[] adChannelKeywords = {
            "oppo", "vivo", "xiaomi", "360", "ali",
            "9you", "uc", "wandoujia", "youku", "meizu", "4399", "amazon", "bilibili",
            "honor", "tencent", "gdt", "tencent_pay"
    };
    public static final String[] huaweiChannelKeywords = {
            "huawei", "huaweicar", "huaweicarbm", "huaweicy", "hwt", "hwdt", "hwpps",
            "huawei_foreign"
    };
}
