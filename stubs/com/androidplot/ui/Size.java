package com.androidplot.ui;

/**
 * Stand-in for Androidplot's Size, which androidplot-core 0.6.1 calls SizeMetrics: only the
 * constructor the activities call, handing on to SizeMetrics so that Widget.setSize takes it.
 */
public class Size extends SizeMetrics {
    public Size(float height, SizeLayoutType heightLayoutType, float width, SizeLayoutType widthLayoutType) {
        super(height, heightLayoutType, width, widthLayoutType);
    }
}
