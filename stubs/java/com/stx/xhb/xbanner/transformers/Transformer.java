// Stand-in for the XBanner library (not served from Maven Central): page change styles.
package com.stx.xhb.xbanner.transformers;

/** Default switches pages at once; Cube turns them like the faces of a cube. */
public enum Transformer {
    Default,
    Cube
}
