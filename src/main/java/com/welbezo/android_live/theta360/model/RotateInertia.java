package com.welbezo.android_live.theta360.model;

/**
 * Rotate inertia levels.
 */
public enum RotateInertia {
    /**
     * The acceleration of rotate is set zero.That is, content rotate is harmonious with swipe.
     */
    INERTIA_0,
    /**
     * The acceleration of rotating is set 50. The slow speed scroll will generate rotating acceleration.
     */
    INERTIA_50,
    /**
     * The acceleration of rotating is set 100. Each scroll will have big acceleration with deceleration.
     */
    INERTIA_100
}
