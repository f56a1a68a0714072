/*
 * The app's start here: MainActivity under Robolectric, its host, the way a device starts it.
 * Surefire's patterns don't match this name, so mvn test leaves it out; README gives its command.
 * It plays the device's part only, and that part is a device stand-in: a fresh process (no Picasso
 * yet) that starts the providers the manifest declares, a Dalvik VM (by the name Retrofit reads to
 * call back on the main thread), a media decoder for which every source is a TRACK_MILLIS long
 * track, external storage in one place with the public folders under it, a video view that
 * prepares the video it was given, and time passing on the main looper. The tests start the app
 * through it too.
 */
package com.miterix.rippledivine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    static final int TRACK_MILLIS = 5000;

    /** The player the device's video view prepared, once it has. */
    static MediaPlayer video;

    /** The started activity's lifecycle, as the system drives it. */
    static ActivityController<MainActivity> controller;

    private static Path storage;

    static MainActivity start() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        Robolectric.setupContentProvider(PicassoProvider.class);
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        if (storage == null) {
            storage = Files.createTempDirectory("storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        video = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(activity, () -> loaded(activity));
        return activity;
    }

    /** Lets time pass on the main looper, in step with the clock, until done or 10 s have passed. */
    static boolean waitFor(MainActivity activity, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            prepareVideo(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return done.getAsBoolean();
    }

    /** The dialog is closed, and the background shows, or a toast says why it can't. */
    static boolean loaded(MainActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView slide = activity.findViewById(R.id.iv_auto_image_slider);
        return (dialog == null || !dialog.isShowing())
                && (ShadowToast.getLatestToast() != null || activity.findViewById(R.id.placeholder).getVisibility() == View.GONE
                && (activity.findViewById(R.id.imageSlider).getVisibility() == View.GONE || slide != null && slide.getDrawable() != null));
    }

    private static void prepareVideo(MainActivity activity) {
        ShadowVideoView view = shadowOf((VideoView) activity.findViewById(R.id.video_view));
        if (video == null && view.getOnPreparedListener() != null) {
            try {
                video = new MediaPlayer();
                video.setDataSource(view.getVideoURIString());
                video.prepare();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            view.getOnPreparedListener().onPrepared(video);
        }
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int id : new int[] {R.id.txt_time, R.id.txt_title, R.id.txt_artist, R.id.txt_start, R.id.txt_end}) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + ((TextView) activity.findViewById(id)).getText());
        }
        for (int id : new int[] {R.id.imageSlider, R.id.video_view, R.id.placeholder}) {
            boolean shows = activity.findViewById(id).getVisibility() == View.VISIBLE;
            System.out.println(activity.getResources().getResourceEntryName(id) + (shows ? ": shows" : ": hidden"));
        }
        int icon = shadowOf(((ImageView) activity.findViewById(R.id.imgPlay)).getDrawable()).getCreatedFromResId();
        System.out.println("imgPlay: " + activity.getResources().getResourceEntryName(icon));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + (dialog != null && dialog.isShowing() ? "showing" : "none"));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/app-start.png");
    }
}
