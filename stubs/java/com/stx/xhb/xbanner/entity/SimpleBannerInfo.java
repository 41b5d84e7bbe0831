// Stand-in for the XBanner library (not served from Maven Central): base of banner models.
package com.stx.xhb.xbanner.entity;

/** A banner model; the URL is what the page shows. */
public abstract class SimpleBannerInfo {

    public abstract Object getXBannerUrl();
}
