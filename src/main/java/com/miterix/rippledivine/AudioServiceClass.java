/*
 * Bound service that hands every binding client the same AudioServiceBinder instance, created with
 * the service.
 */
package com.miterix.rippledivine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AudioServiceClass extends Service {


    private AudioServiceBinder audioServiceBinder = new AudioServiceBinder();


    @Override
    public IBinder onBind(Intent intent) {
        return audioServiceBinder;
    }
}
