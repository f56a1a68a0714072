/*
 * Stand-in for com.smarteist.autoimageslider, which no registry here serves (README): the
 * indicator animations the app asks for. The stand-in's indicator draws plain dots for each.
 */
package com.smarteist.autoimageslider;

/**
 * Holds only WORM here; the library defines several indicator animations.
 */
public enum IndicatorAnimations {
    WORM
}
