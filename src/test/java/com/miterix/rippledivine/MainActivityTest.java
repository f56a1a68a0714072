package com.miterix.rippledivine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Api.up();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String icon(int id) {
        ImageView view = activity.findViewById(id);
        return activity.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        click(activity.findViewById(id));
    }

    private void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Object field(String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    private MediaPlayer player() throws ReflectiveOperationException {
        return (MediaPlayer) field("mediaPlayer");
    }

    private int slideColour() {
        ImageView slide = activity.findViewById(R.id.iv_auto_image_slider);
        return slide.getDrawable() == null ? 0 : ((BitmapDrawable) slide.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void imagesBackgroundShowsEachImageFor4Seconds() throws Exception {
        activity = AppStart.start();
        assertEquals(View.VISIBLE, visibility(R.id.imageSlider));
        assertEquals(View.GONE, visibility(R.id.video_view));
        assertEquals(View.GONE, visibility(R.id.placeholder));
        assertEquals(0xFF1A237E, slideColour());
        assertTrue(AppStart.waitFor(activity, () -> slideColour() == 0xFF004D40));
        idle(2500);
        assertEquals(0xFF004D40, slideColour());
        assertTrue(AppStart.waitFor(activity, () -> slideColour() == 0xFF4A148C));
        assertTrue(AppStart.waitFor(activity, () -> slideColour() == 0xFF1A237E));
    }

    @Test
    public void videoBackgroundPlaysTheFirstUrlMutedAndLooping() throws Exception {
        Files.write(Api.data.resolve("bg_type"), "Video".getBytes(StandardCharsets.UTF_8));
        activity = AppStart.start();
        assertEquals(View.GONE, visibility(R.id.imageSlider));
        assertEquals(View.GONE, visibility(R.id.placeholder));
        assertEquals(Api.url + "media/bg/1.png", shadowOf((VideoView) activity.findViewById(R.id.video_view)).getVideoURIString());
        assertTrue(AppStart.video.isPlaying());
        assertTrue(AppStart.video.isLooping());
        assertEquals(0f, shadowOf(AppStart.video).getLeftVolume(), 0f);
    }

    @Test
    public void firstTrackShowsAndPlaysOnceTheBackgroundIsIn() throws Exception {
        activity = AppStart.start();
        assertEquals("Morning", text(R.id.txt_time));
        assertEquals("First Sample Kirtan", text(R.id.txt_title));
        assertEquals("Sample Artist One", text(R.id.txt_artist));
        assertTrue(player().isPlaying());
        assertEquals("ic_pause", icon(R.id.imgPlay));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Files.write(Api.data.resolve("kirtan.tsv"), new byte[0]);
        activity = AppStart.start();
        assertEquals("", text(R.id.txt_title));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serverDownAndHttpErrorToast() throws Exception {
        Api.down();
        activity = AppStart.start();
        assertEquals(activity.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        click(R.id.imgShare);
        click(R.id.imgDownload);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Api.up();
        Files.delete(Api.data.resolve("bg_type"));
        ShadowToast.reset();
        activity = AppStart.start();
        assertEquals(activity.getString(R.string.something_wrong) + " Not Found", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.txt_title));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playPauseToggles() throws Exception {
        activity = AppStart.start();
        click(R.id.imgPlay);
        assertFalse(player().isPlaying());
        assertEquals("ic_play", icon(R.id.imgPlay));
        click(R.id.imgPlay);
        assertTrue(player().isPlaying());
        assertEquals("ic_pause", icon(R.id.imgPlay));
    }

    @Test
    public void nextAndBackBuildANewPlayerAndStopAtTheEnds() throws Exception {
        activity = AppStart.start();
        MediaPlayer first = player();
        click(R.id.imgNext);
        assertNotSame(first, player());
        assertEquals("Second Sample Kirtan", text(R.id.txt_title));
        assertTrue(player().isPlaying());
        click(R.id.imgNext);
        click(R.id.imgNext);
        assertEquals("Third Sample Kirtan", text(R.id.txt_title));
        assertEquals("Evening", text(R.id.txt_time));
        assertTrue(player().isPlaying());
        for (int i = 0; i < 3; i++) {
            click(R.id.imgBack);
        }
        assertEquals("First Sample Kirtan", text(R.id.txt_title));
        assertTrue(player().isPlaying());
        click(R.id.imgPlay);
        click(R.id.imgNext);
        assertEquals("First Sample Kirtan", text(R.id.txt_title));
    }

    @Test
    public void completedTrackPlaysTheNextUntilTheLast() throws Exception {
        activity = AppStart.start();
        idle(AppStart.TRACK_MILLIS);
        assertEquals("Second Sample Kirtan", text(R.id.txt_title));
        assertTrue(player().isPlaying());
        idle(2 * AppStart.TRACK_MILLIS);
        assertEquals("Third Sample Kirtan", text(R.id.txt_title));
        assertNull(player());
        assertEquals("ic_play", icon(R.id.imgPlay));
        click(R.id.imgPlay);
        click(R.id.imgNext);
        click(R.id.imgBack);
        touch(activity.findViewById(R.id.seekProcess));
        assertEquals("Third Sample Kirtan", text(R.id.txt_title));
    }

    @Test
    public void progressRefreshesEverySecondAndATouchSeeks() throws Exception {
        activity = AppStart.start();
        SeekBar progress = activity.findViewById(R.id.seekProcess);
        idle(2500);
        int seconds = player().getCurrentPosition() / 1000;
        assertEquals("00:0" + seconds, text(R.id.txt_start));
        assertEquals("00:05", text(R.id.txt_end));
        assertEquals(20 * seconds, progress.getProgress());
        activity.onBufferingUpdate(player(), 60);
        assertEquals(60, progress.getSecondaryProgress());
        progress.setProgress(80);
        touch(progress);
        assertEquals(4000, player().getCurrentPosition());
    }

    @Test
    public void volumeButtonSliderAndOutsideChanges() throws Exception {
        activity = AppStart.start();
        SeekBar volume = activity.findViewById(R.id.seekVolume);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        click(R.id.imgVolumn);
        assertEquals(View.VISIBLE, volume.getVisibility());
        assertEquals("ic_volume_active", icon(R.id.imgVolumn));
        volume.setProgress(2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.setProgress(0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("ic_mute", icon(R.id.imgVolumn));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, volume.getProgress());
        click(R.id.imgVolumn);
        assertEquals(View.GONE, volume.getVisibility());
        assertEquals("ic_volume", icon(R.id.imgVolumn));
        AppStart.controller.pause().stop().destroy();
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
        assertNull(player());
    }

    @Test
    public void shareOffersTheSongUrl() throws Exception {
        activity = AppStart.start();
        click(R.id.imgShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Jay Swaminarayan\n" + Api.url + "media/songs/track1.wav", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private Intent view(AlertDialog dialog) {
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void downloadAsksForPermissionEnqueuesAndOpensTheFile() throws Exception {
        activity = AppStart.start();
        assertTrue(MainActivity.isAnyPermissionMissing(activity, activity.PERMISSIONS));
        click(R.id.imgDownload);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(MainActivity.isAnyPermissionMissing(activity, activity.PERMISSIONS));
        click(R.id.imgDownload);
        assertEquals(activity.getString(R.string.download_progress), ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        long id = (long) field("lastDownloadId");
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ripple Divine/track1.wav");
        assertEquals(file, new File(shadowOf(request).getDestination().getPath()));

        Files.write(file.toPath(), new byte[] {1});
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                receiver.broadcastReceiver.onReceive(activity, complete);
            }
        }
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.download_complate), shadowOf(done).getTitle());
        Intent open = view(done);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.miterix.rippledivine.provider/pictures/Ripple%20Divine/track1.wav", open.getData().toString());
        assertEquals("audio/x-wav", open.getType());

        click(R.id.imgDownload);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(open.getData(), view(ShadowAlertDialog.getLatestAlertDialog()).getData());
    }

    @Test
    public void viewPicksTheMimeTypeByExtension() throws Exception {
        Files.write(Api.data.resolve("kirtan.tsv"), "a\tb\tc\tnotes.docx\na\tb\tc\tclip.mp4\na\tb\tc\tdata.bin\n".getBytes(StandardCharsets.UTF_8));
        activity = AppStart.start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String[] expected : new String[][] {{"notes.docx", "application/msword"}, {"clip.mp4", "video/*"}, {"data.bin", "*/*"}}) {
            Files.write(new File(activity.getAlbumStorageDir("Ripple Divine"), expected[0]).toPath(), new byte[] {1});
            click(R.id.imgDownload);
            assertEquals(expected[1], view(ShadowAlertDialog.getLatestAlertDialog()).getType());
            click(R.id.imgNext);
        }
    }

    @Test
    public void feedbackAndContactOpen() throws Exception {
        activity = AppStart.start();
        click(R.id.imgFeedback);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.imgContact);
        assertEquals(ContactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithin2SecondsLeaves() throws Exception {
        activity = AppStart.start();
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        idle(2000);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
