package com.valdetra.hunanmobile;

import com.umeng.socialize.media.u;

/**
 * Weibo share Activity
 */
public class WBShareActivity extends u {

}
