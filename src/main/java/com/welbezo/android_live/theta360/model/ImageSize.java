package com.welbezo.android_live.theta360.model;

/**
 * Image sizes.
 */
public enum ImageSize {
    /**
     * 2048 x 1024 pixels size.
     */
    IMAGE_SIZE_2048x1024,
    /**
     * 5376 x 2688 pixels size.
     */
    IMAGE_SIZE_5376x2688,
}
