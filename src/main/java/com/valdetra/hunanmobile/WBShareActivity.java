package com.valdetra.hunanmobile;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * Weibo share Activity
 */
public class WBShareActivity extends WBShareCallBackActivity {

}
