/*
 * Carries one image URL as an XBanner entry; the banner reads it through getXBannerUrl, and the
 * setter swaps it in place.
 */
package com.oblavio.data;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

public class ImgBannerInfo extends SimpleBannerInfo {

    private String imgUrl;

    public ImgBannerInfo(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public String getXBannerUrl() {
        return imgUrl;
    }

    public void setXBannerUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
