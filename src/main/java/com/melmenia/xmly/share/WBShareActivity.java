/*
 * Inherits all behaviour of the SDK's WBShareCallBackActivity and adds nothing.
 */
package com.melmenia.xmly.share;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{

}
