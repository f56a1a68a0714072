/*
 * Stand-in for com.smarteist.autoimageslider, which no registry here serves (README): the slide
 * transforms the app asks for. The stand-in changes slides without a transform.
 */
package com.smarteist.autoimageslider;

/**
 * Holds only SIMPLETRANSFORMATION here; the library defines many slide transforms.
 */
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
