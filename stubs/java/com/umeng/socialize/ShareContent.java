// Stand-in for the Umeng social SDK's share content (com.umeng.socialize.ShareContent).
package com.umeng.socialize;

import com.umeng.socialize.media.UMImage;

public class ShareContent {
    public String mTargetUrl;
    public UMImage mMedia;
    public String mTitle;
    public String mText;
}
