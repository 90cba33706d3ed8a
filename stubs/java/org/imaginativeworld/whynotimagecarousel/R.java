// Stand-in for the image carousel library's R class (org.imaginativeworld.whynotimagecarousel,
// not served here): the caption view's id, set on the TextView ImageCarousel builds in code.
package org.imaginativeworld.whynotimagecarousel;

public final class R {
    public static final class id {
        public static int tv_caption = 0x7e0a0001;
    }
}
