package com.miterix.rippledivine;

import android.os.Binder;

/**
 * The binder AudioServiceClass hands to every client that binds to it.
 */
public class AudioServiceBinder extends Binder {
}
