// Stand-in for the 优量汇 (GDT) ad SDK com.qq.e, which can't be had here.
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    /**
     * 本替身的广告视图按布局铺开，宽高照收不用
     */
    public ADSize(int width, int height) {
    }
}
