/*
 * Runs the single screen of an audio player. It fetches a background description and then a track
 * list over Retrofit, streams the tracks through a MediaPlayer, and lets the user step through
 * them, share the current one or download it. Control starts in onCreate, which wires the views
 * and calls getBgView; a 200 response there chains into getKirtan, whose prepared listener starts
 * playback and closes the startup dialog. Most state lives in fields shared by click handlers and
 * callbacks: kirtanList and currentPos pick the track, mediaPlayer is released and rebuilt on each
 * track change, and isPlaying is kept in step with the play icon. A one-second Handler loop
 * refreshes the progress bar while a track plays, downloads go through DownloadManager with a
 * receiver that is registered only between onResume and onPause, and a content observer keeps the
 * volume slider in step with the system volume.
 */
package com.miterix.rippledivine;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.miterix.models.CommonModel;
import com.miterix.models.KirtanData;
import com.miterix.models.KirtanModel;
import com.miterix.retro.ApiClient;
import com.miterix.retro.ApiInterface;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every MediaPlayer built in this class registers this activity for buffering and completion
 * events, so onBufferingUpdate and onCompletion act on whichever player currently sits in
 * mediaPlayer.
 */
public class MainActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
    SliderView sliderView;
    /**
     * Shown until the background is decided: the image branch hides it at once, the video branch
     * only once the video is prepared.
     */
    private FrameLayout placeholder;
    private VideoView videoView;
    /**
     * Set by the first back press and cleared by a task posted 2000 ms later; a second press while
     * it is true exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private MediaPlayer mediaPlayer;
    /**
     * txt_start holds the elapsed time and txt_end the duration, and both go back to the 00:00
     * string on every track change; the other three show fields of kirtanList at currentPos.
     */
    private TextView txt_time, txt_start, txt_end, txt_title, txt_artist;
    private ImageView imgVolumn, imgPlay;
    private SeekBar seekVolume, seekProcess;
    /**
     * Set first thing in onCreate to this activity and used for dialogs, receiver registration and
     * the download service.
     */
    private Context context;
    /**
     * Duration in milliseconds of the last prepared track, written in each prepared listener and
     * used by both seek bar calculations.
     */
    private int lengthOfAudio;
    /**
     * Reassigned for every loading dialog, so each callback dismisses whichever dialog is current.
     */
    private ProgressDialog progressDialog;
    /**
     * Empty until getKirtan succeeds; each button handler checks the size before indexing into it.
     */
    private List<KirtanData> kirtanList = new ArrayList<>();
    /**
     * Index into kirtanList, kept between 0 and size - 1 by the bounds checks in Back, Next and
     * onCompletion, and reset to 0 when a new list arrives.
     */
    private int currentPos = 0;
    /**
     * isPlaying mirrors the play/pause icon: the play button toggles it and each prepared listener
     * sets it true. volumeSliderHidden is flipped only by the volume icon.
     */
    private boolean isPlaying = false, volumeSliderHidden = true;
    private SettingsContentObserver mSettingsContentObserver;
    private AudioManager audioManager = null;
    /**
     * Last path segment of the current track's address, set on each download tap and read later by
     * the receiver's VIEW button, so a newer tap changes which file that button opens.
     */
    private String filename;
    private DownloadManager downloadManager;
    /**
     * Id returned by DownloadData, or 0 when the file already existed; the receiver reacts only to
     * a completion broadcast carrying this id.
     */
    private long lastDownloadId;
    /**
     * Request code passed to requestPermissions.
     */
    private final int PERMISSION_ALL = 1213;
    /**
     * External storage write is the only permission checked before a download and the only one
     * requested.
     */
    final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Shared by the permission dialog and the already-downloaded dialog; each button listener
     * dismisses whatever dialog the field holds at that moment.
     */
    AlertDialog adialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = MainActivity.this;
        txt_time = findViewById(R.id.txt_time);
        txt_title = findViewById(R.id.txt_title);
        txt_artist = findViewById(R.id.txt_artist);
        txt_start = findViewById(R.id.txt_start);
        txt_end = findViewById(R.id.txt_end);

        sliderView = findViewById(R.id.imageSlider);
        ImageView imgShare = findViewById(R.id.imgShare);
        ImageView imgFeedback = findViewById(R.id.imgFeedback);
        ImageView imgContact = findViewById(R.id.imgContact);
        imgVolumn = findViewById(R.id.imgVolumn);
        ImageView imgDownload = findViewById(R.id.imgDownload);
        ImageView imgBack = findViewById(R.id.imgBack);
        imgPlay = findViewById(R.id.imgPlay);
        ImageView imgNext = findViewById(R.id.imgNext);
        videoView = findViewById(R.id.video_view);
        placeholder = findViewById(R.id.placeholder);
        seekVolume = findViewById(R.id.seekVolume);
        seekProcess = findViewById(R.id.seekProcess);

        // The progress bar works in percent, from 0 to 100, which matches the buffering percent
        // and the arithmetic in the touch listener and updateSeekProgress.
        seekProcess.setMax(100);
        // If anything in the audio setup throws, the exception is only logged and the volume
        // slider stays unwired.
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The slider's range follows the music stream; for example, with a maximum of 15 and a
            // current level of 7, the thumb starts at 7 of 15.
            seekVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            seekVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is not checked, so this runs for user drags and for the setProgress
                    // calls made by the observer; the icon follows either, and progress 0 shows
                    // the mute icon.
                    if (progress == 0) {
                        imgVolumn.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
                    } else {
                        imgVolumn.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_active));
                    }
                    // Writes the slider value back to the music stream with flags 0, so the system
                    // volume UI is not shown; when the observer moved the slider, the same value
                    // is written again.
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            progress,
                            0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Registered with descendants on Settings.System, so any system setting change calls
        // onChange, which rereads the music volume. It is registered on the application context,
        // so onDestroy has to unregister it.
        mSettingsContentObserver = new SettingsContentObserver(this, new Handler());
        getApplicationContext().getContentResolver().registerContentObserver(
                android.provider.Settings.System.CONTENT_URI, true,
                mSettingsContentObserver);

        // The last argument makes this dialog non-cancelable, so it stays until the getBgView or
        // getKirtan callbacks dismiss it.
        progressDialog = ProgressDialog.show(MainActivity.this, null, "Please Wait", false, false);
        // Starts the startup chain: the track list is requested only after the background request
        // answers with code 200.
        getBgView();

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kirtanList.size() != 0) {
                    if (isPlaying) {
                        isPlaying = false;
                        imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                        pauseAudio();
                    } else {
                        isPlaying = true;
                        imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                        playAudio();
                    }
                    updateSeekProgress();

                    // The shared text is a fixed first line, a newline and the current track's
                    // source address, sent through a chooser titled with the share_using string.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    String shareBody = "Jay Swaminarayan\n" + kirtanList.get(currentPos).getSong();
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_using)));
                }
            }
        });

        imgFeedback.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, FeedbackActivity.class)));

        imgContact.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, ContactActivity.class)));

        imgBack.setOnClickListener(v -> {
            // Back acts only when a list is loaded and a player exists and is playing; while
            // paused or still loading, the tap does nothing.
            if (kirtanList.size() != 0) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // At index 0 nothing happens; the list does not wrap around.
                    if (currentPos != 0) {
                        // stopAudio releases the old player, sets the field to null and cancels
                        // the pending progress update before the new player is built.
                        stopAudio();
                        txt_start.setText(getString(R.string._00_00));
                        txt_end.setText(getString(R.string._00_00));
                        isPlaying = false;
                        imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                        currentPos = currentPos - 1;
                        txt_time.setText(kirtanList.get(currentPos).getKirtanPlay());
                        txt_title.setText(kirtanList.get(currentPos).getSongName());
                        txt_artist.setText(kirtanList.get(currentPos).getArtist());
                        try {
                            // Unlike the startup dialog, this one is cancelable by the user.
                            progressDialog = ProgressDialog.show(MainActivity.this, null, "Loading Audio...", false, true);
                            // A fresh player is needed because stopAudio released the previous
                            // one.
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setOnBufferingUpdateListener(MainActivity.this);
                            mediaPlayer.setOnCompletionListener(MainActivity.this);
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource(kirtanList.get(currentPos).getSong());
                            // prepareAsync returns at once; playback starts in the prepared
                            // listener, which also stores the duration, sets the pause icon and
                            // restarts the progress loop.
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(mediaPlayer1 -> {
                                lengthOfAudio = mediaPlayer1.getDuration();
                                mediaPlayer1.start();
                                isPlaying = true;
                                imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                                updateSeekProgress();
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                            });
                        }
                        catch (Exception e) {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        imgNext.setOnClickListener(v -> {
            if (kirtanList.size() != 0) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Next stops at the last index; with 5 tracks it advances only while
                    // currentPos is below 4.
                    if (currentPos < kirtanList.size() - 1) {
                        stopAudio();
                        txt_start.setText(getString(R.string._00_00));
                        txt_end.setText(getString(R.string._00_00));
                        isPlaying = false;
                        imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                        currentPos = currentPos + 1;
                        txt_time.setText(kirtanList.get(currentPos).getKirtanPlay());
                        txt_title.setText(kirtanList.get(currentPos).getSongName());
                        txt_artist.setText(kirtanList.get(currentPos).getArtist());
                        try {
                            progressDialog = ProgressDialog.show(MainActivity.this, null, "Loading Audio...", false, true);
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setOnBufferingUpdateListener(MainActivity.this);
                            mediaPlayer.setOnCompletionListener(MainActivity.this);
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource(kirtanList.get(currentPos).getSong());
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(mediaPlayer1 -> {
                                lengthOfAudio = mediaPlayer1.getDuration();
                                mediaPlayer1.start();
                                isPlaying = true;
                                imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                                updateSeekProgress();
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                            });
                        }
                        catch (Exception e) {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // The flag and icon flip first, then the current player is paused or started;
        // updateSeekProgress restarts the one-second loop only if the player is now playing.
        imgPlay.setOnClickListener(v -> {
            if (kirtanList.size() != 0) {
                if (isPlaying) {
                    isPlaying = false;
                    imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                    pauseAudio();
                } else {
                    isPlaying = true;
                    imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                    playAudio();
                }
                updateSeekProgress();
            }
        });

        imgVolumn.setOnClickListener(v -> {
            if (kirtanList.size() != 0) {
                // A click here only shows or hides the slider and swaps the icon; the stream
                // volume stays as it is.
                if (volumeSliderHidden) {
                    volumeSliderHidden = false;
                    seekVolume.setVisibility(View.VISIBLE);
                    imgVolumn.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_active));
                }
                else {
                    volumeSliderHidden = true;
                    seekVolume.setVisibility(View.GONE);
                    imgVolumn.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume));
                }
            }
        });

        // Runs on every touch event while a track plays and turns the bar's percent into
        // milliseconds. For a 245,678 ms track, 245,678 / 100 is 2,456 in integer division, so
        // progress 50 seeks to 122,800 ms. Returning false lets the SeekBar handle the touch and
        // move its thumb as usual.
        seekProcess.setOnTouchListener((v, event) -> {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                int playPositionInMillis = (lengthOfAudio / 100) * sb.getProgress();
                mediaPlayer.seekTo(playPositionInMillis);
            }
            return false;
        });

        // Built after getBgView is called, but Retrofit delivers its callbacks later on the main
        // thread, so this player exists by the time getKirtan's response gives it a data source.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);

        imgDownload.setOnClickListener(v -> {
            // With no track list, as after a failed request, there is nothing to download.
            if (kirtanList.size() == 0)
                return;
            // The track's stream address doubles as the download URL.
            String url = kirtanList.get(currentPos).getSong();
            // Keeps the text after the last slash, so a URL ending in /audio/track01.mp3 yields
            // track01.mp3; with no slash, lastIndexOf returns -1 and the whole string is used.
            filename = url.substring(url.lastIndexOf('/') + 1);
            // While a permission is missing, this branch asks for storage access. The download
            // itself only starts in the else branch.
            if (isAnyPermissionMissing(context, PERMISSIONS))
            {
                // setCancelable(false) keeps this dialog up until Okay is tapped, which dismisses
                // it and opens the system request; after a grant, the download starts only from a
                // later tap once the check passes.
                adialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Please wait...")
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage("Please give permission to app for better performance, we can't download without Read and Write External Storage permission..")
                        .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (adialog.isShowing())
                                    adialog.dismiss();

                                ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, PERMISSION_ALL);
                            }
                        })
                        .setCancelable(false).show();
            }
            else
            {
                // The returned id is kept so the completion receiver can tell this download apart
                // from others.
                lastDownloadId = DownloadData(Uri.parse(url), filename);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped and the exception only logged.
        try {
            if (downloadReceiver != null) {
                context.unregisterReceiver(downloadReceiver);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume to pair with onPause, so a download that completes while the
        // activity is in the background raises no dialog.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(downloadReceiver, filter);
    }

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // Broadcasts for any other id, including earlier downloads of this app, fall through
            // untouched.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            try {
                if (downloadId == lastDownloadId) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    // downloadManager is assigned only in DownloadData when a download is
                    // enqueued; any exception in this block is caught below and only logged.
                    Cursor c = downloadManager.query(q);
                    // Only a successful download raises the dialog; a failed or still pending
                    // status passes silently.
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            // The local URI reported by DownloadManager is only shown as text; the
                            // VIEW button rebuilds the path from the album directory and the
                            // filename field.
                            String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            new AlertDialog.Builder(ctxt)
                                    .setTitle(R.string.download_complate)
                                    .setMessage("File Path : " + path + "\n\nJust Tap on VIEW button to view.")
                                    .setNegativeButton("Not Now",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setPositiveButton("VIEW",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    // Uses the filename field as it stands when VIEW is
                                                    // tapped.
                                                    File downloadedFile = new File(getAlbumStorageDir(getString(R.string.app_name)), filename);
                                                    if (downloadedFile.exists()) {
                                                        // The authority string has to match a FileProvider
                                                        // declared in the manifest, and the file has to lie
                                                        // under a path that provider exposes, or
                                                        // getUriForFile throws.
                                                        Uri path = FileProvider.getUriForFile(ctxt, "com.miterix.rippledivine.provider", downloadedFile);
                                                        Intent objIntent = new Intent(Intent.ACTION_VIEW);
                                                        // The MIME type comes from substring tests on the
                                                        // whole path, and the first match wins: song.docx
                                                        // already matches .doc and gets application/msword,
                                                        // while track.mp3 passes the earlier tests and gets
                                                        // audio/mpeg.
                                                        if (downloadedFile.toString().contains(".doc") || downloadedFile.toString().contains(".docx")) {
                                                            objIntent.setDataAndType(path, "application/msword");
                                                        } else if (downloadedFile.toString().contains(".pdf")) {
                                                            objIntent.setDataAndType(path, "application/pdf");
                                                        } else if (downloadedFile.toString().contains(".ppt") || downloadedFile.toString().contains(".pptx")) {
                                                            objIntent.setDataAndType(path, "application/vnd.ms-powerpoint");
                                                        } else if (downloadedFile.toString().contains(".xls") || downloadedFile.toString().contains(".xlsx")) {
                                                            objIntent.setDataAndType(path, "application/vnd.ms-excel");
                                                        } else if (downloadedFile.toString().contains(".zip")) {
                                                            objIntent.setDataAndType(path, "application/zip");
                                                        } else if (downloadedFile.toString().contains(".rar")) {
                                                            objIntent.setDataAndType(path, "application/x-rar-compressed");
                                                        } else if (downloadedFile.toString().contains(".rtf")) {
                                                            objIntent.setDataAndType(path, "application/rtf");
                                                        } else if (downloadedFile.toString().contains(".wav")) {
                                                            objIntent.setDataAndType(path, "audio/x-wav");
                                                        } else if (downloadedFile.toString().contains(".mp3")) {
                                                            objIntent.setDataAndType(path, "audio/mpeg");
                                                        } else if (downloadedFile.toString().contains(".gif")) {
                                                            objIntent.setDataAndType(path, "image/gif");
                                                        } else if (downloadedFile.toString().contains(".jpg") || downloadedFile.toString().contains(".jpeg") || downloadedFile.toString().contains(".png") || downloadedFile.toString().contains(".JPG") || downloadedFile.toString().contains(".JPEG") || downloadedFile.toString().contains(".PNG")) {
                                                            // Every listed image extension, PNG included, is
                                                            // sent as image/jpeg.
                                                            objIntent.setDataAndType(path, "image/jpeg");
                                                        } else if (downloadedFile.toString().contains(".txt")) {
                                                            objIntent.setDataAndType(path, "text/plain");
                                                        } else if (downloadedFile.toString().contains(".3gp") || downloadedFile.toString().contains(".mpg") || downloadedFile.toString().contains(".mpeg") || downloadedFile.toString().contains(".mpe") || downloadedFile.toString().contains(".mp4") || downloadedFile.toString().contains(".avi")) {
                                                            objIntent.setDataAndType(path, "video/*");
                                                        } else {
                                                            objIntent.setDataAndType(path, "*/*");
                                                        }
                                                        // Without this read grant, the receiving app could
                                                        // not open the content URI.
                                                        objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        try {
                                                            ctxt.startActivity(objIntent);
                                                        } catch (ActivityNotFoundException e) {
                                                            // A missing viewer app is caught here and reported
                                                            // with a toast.
                                                            Toast.makeText(ctxt, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                                                        }
                                                    } else {
                                                        // If the file is gone by the time VIEW is tapped,
                                                        // only the try_later message is shown.
                                                        Toast.makeText(ctxt, R.string.try_later, Toast.LENGTH_LONG).show();
                                                    }
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                    // The cursor is closed only on the path where the ids matched, which is the
                    // only path that opens one.
                    c.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Resolves the folder named albumName inside the shared Pictures directory, the same place
     * DownloadData targets. mkdirs also returns false when the folder already exists, so the log
     * line appears on every call after the first.
     */
    public File getAlbumStorageDir(String albumName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        if (!file.mkdirs()) {
            Log.e("XXXXX", "Directory not created");
        }
        return file;
    }
    
    /**
     * Returns 0 and offers to open the file when a file with that name is already in the album
     * folder; otherwise it enqueues the download and returns the id DownloadManager assigns.
     */
    private long DownloadData(Uri uri, final String fileName) {
        long downloadReference = 0;
        // Presence is judged by file name only, so another track whose URL ends in the same name
        // counts as downloaded.
        File existingFile = new File(getAlbumStorageDir(getString(R.string.app_name)), fileName);
        if (existingFile.exists()) {
            adialog = new AlertDialog.Builder(context)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("File already downloaded at : " + existingFile + "\n\nJust Tap on VIEW button to view.")
                    .setNegativeButton("Not Now",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (adialog.isShowing()) {
                                        adialog.dismiss();
                                    }
                                }
                            })
                    .setPositiveButton("VIEW",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Existence is checked again at tap time, since the file may
                                    // have been removed while the dialog was open.
                                    File downloadedFile = new File(getAlbumStorageDir(getString(R.string.app_name)), fileName);
                                    if (downloadedFile.exists()) {
                                        Uri path = FileProvider.getUriForFile(context, "com.miterix.rippledivine.provider", downloadedFile);
                                        Intent objIntent = new Intent(Intent.ACTION_VIEW);
                                        if (downloadedFile.toString().contains(".doc") || downloadedFile.toString().contains(".docx")) {
                                            objIntent.setDataAndType(path, "application/msword");
                                        } else if (downloadedFile.toString().contains(".pdf")) {
                                            objIntent.setDataAndType(path, "application/pdf");
                                        } else if (downloadedFile.toString().contains(".ppt") || downloadedFile.toString().contains(".pptx")) {
                                            objIntent.setDataAndType(path, "application/vnd.ms-powerpoint");
                                        } else if (downloadedFile.toString().contains(".xls") || downloadedFile.toString().contains(".xlsx")) {
                                            objIntent.setDataAndType(path, "application/vnd.ms-excel");
                                        } else if (downloadedFile.toString().contains(".zip")) {
                                            objIntent.setDataAndType(path, "application/zip");
                                        } else if (downloadedFile.toString().contains(".rar")) {
                                            objIntent.setDataAndType(path, "application/x-rar-compressed");
                                        } else if (downloadedFile.toString().contains(".rtf")) {
                                            objIntent.setDataAndType(path, "application/rtf");
                                        } else if (downloadedFile.toString().contains(".wav")) {
                                            objIntent.setDataAndType(path, "audio/x-wav");
                                        } else if (downloadedFile.toString().contains(".mp3")) {
                                            objIntent.setDataAndType(path, "audio/mpeg");
                                        } else if (downloadedFile.toString().contains(".gif")) {
                                            objIntent.setDataAndType(path, "image/gif");
                                        } else if (downloadedFile.toString().contains(".jpg") || downloadedFile.toString().contains(".jpeg") || downloadedFile.toString().contains(".png") || downloadedFile.toString().contains(".JPG") || downloadedFile.toString().contains(".JPEG") || downloadedFile.toString().contains(".PNG")) {
                                            objIntent.setDataAndType(path, "image/jpeg");
                                        } else if (downloadedFile.toString().contains(".txt")) {
                                            objIntent.setDataAndType(path, "text/plain");
                                        } else if (downloadedFile.toString().contains(".3gp") || downloadedFile.toString().contains(".mpg") || downloadedFile.toString().contains(".mpeg") || downloadedFile.toString().contains(".mpe") || downloadedFile.toString().contains(".mp4") || downloadedFile.toString().contains(".avi")) {
                                            objIntent.setDataAndType(path, "video/*");
                                        } else {
                                            objIntent.setDataAndType(path, "*/*");
                                        }
                                        objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        try {
                                            context.startActivity(objIntent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(context, R.string.try_later, Toast.LENGTH_LONG).show();
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setCancelable(false)
                    .show();
        } else {
            // Kept in the field so the receiver can query the download's status later.
            downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Wi-Fi or mobile data are allowed, roaming is not.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle(getResources().getString(R.string.app_name));
            request.setDescription(fileName);
            // Saves to Pictures/<app name>/<fileName>, the same folder getAlbumStorageDir returns,
            // so both the existence check and VIEW find the file.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/" + getString(R.string.app_name) + "/" + fileName);
            downloadReference = downloadManager.enqueue(request);
            Toast.makeText(context, getString(R.string.download_progress), Toast.LENGTH_LONG).show();
        }
        return downloadReference;
    }

    // Returns true when any of the given permissions is still missing.
    public static boolean isAnyPermissionMissing(Context context, String... permissions)
    {
        // Below API 23 permissions are granted at install, so the method reports none missing; a
        // null context, a null array or an empty array also give false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null)
        {
            for (String permission : permissions)
            {
                // The first permission not granted ends the loop with true.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffered percent, 0 to 100, fits the bar's maximum of 100 and shows as secondary
        // progress.
        seekProcess.setSecondaryProgress(percent);
    }

    /**
     * Releases the finished player, resets times and icon, then moves on unless this was the last
     * track. With 3 tracks, finishing index 1 loads index 2; finishing index 2 leaves currentPos
     * at 2, stopped, with the play icon.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopAudio();
        txt_start.setText(getString(R.string._00_00));
        txt_end.setText(getString(R.string._00_00));
        isPlaying = false;
        imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        if (kirtanList.size() != 0) {
            if (currentPos < kirtanList.size() - 1) {
                currentPos = currentPos + 1;
                txt_time.setText(kirtanList.get(currentPos).getKirtanPlay());
                txt_title.setText(kirtanList.get(currentPos).getSongName());
                txt_artist.setText(kirtanList.get(currentPos).getArtist());
                try {
                    // Cancelable, as with Back and Next.
                    progressDialog = ProgressDialog.show(MainActivity.this, null, "Loading Audio...", false, true);
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnBufferingUpdateListener(MainActivity.this);
                    mediaPlayer.setOnCompletionListener(MainActivity.this);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(kirtanList.get(currentPos).getSong());
                    mediaPlayer.prepareAsync();
                    // The prepared listener repeats the same startup steps used by Back, Next and
                    // getKirtan.
                    mediaPlayer.setOnPreparedListener(mediaPlayer1 -> {
                        lengthOfAudio = mediaPlayer1.getDuration();
                        mediaPlayer1.start();
                        isPlaying = true;
                        imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                        updateSeekProgress();
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    });
                }
                catch (Exception e) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Refreshes the times and the bar once and, while playing, posts seekRunnable again after 1000
     * ms; the loop ends on its own once the player is paused, released or finished.
     */
    private void updateSeekProgress() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int mediaDuration = mediaPlayer.getDuration();
            txt_end.setText(getTimeString(mediaDuration));
            int mediaPos = mediaPlayer.getCurrentPosition();
            txt_start.setText(getTimeString(mediaPos));
            // Casting to float before dividing keeps the fraction: 30,000 ms of 120,000 gives
            // 0.25, shown as 25, where integer division would give 0 for any position short of the
            // end.
            seekProcess.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / lengthOfAudio) * 100));
            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(seekRunnable, 1000);
            }
        }
    }

    /**
     * Created while the activity is built on the main thread, so posted updates run there and may
     * touch the views.
     */
    private final Handler handler = new Handler();
    /**
     * One fixed instance, so removeCallbacks in stopAudio and onBackPressed can match what
     * postDelayed queued.
     */
    private final Runnable seekRunnable = () -> updateSeekProgress();

    /**
     * After stop, reset and release the field is null, so every later use has to create a new
     * player; the track-change paths do. The bar is reset and the pending update is cancelled as
     * well.
     */
    private void stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        seekProcess.setProgress(0);
        handler.removeCallbacks(seekRunnable);
    }

    /**
     * Pause and play act only on an existing player and leave isPlaying and the icon to their
     * callers.
     */
    private void pauseAudio() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    private void playAudio() {
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    /**
     * Holds its own AudioManager taken from the context passed in, apart from the activity's
     * field.
     */
    public class SettingsContentObserver extends ContentObserver {
        private AudioManager audioManager;

        SettingsContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Changes made by this observer itself are not reported back to it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Any system setting change, volume or not, rereads the music volume; setProgress then
            // triggers the slider listener, which updates the icon.
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekVolume.setProgress(currentVolume);
        }
    }

    /**
     * Only the first entry of the returned data decides the background; other entries are not
     * read.
     */
    private void getBgView() {
        Call<CommonModel> call = ApiClient.getClient().create(ApiInterface.class).getBgImage();
        call.enqueue(new Callback<CommonModel>() {
            @Override
            public void onResponse(Call<CommonModel> call, Response<CommonModel> response) {
                // Any code other than 200 closes the startup dialog and shows the response
                // message; the track list is then never requested.
                if (response.code() == 200) {
                    List<CommonModel.Datum> mBgList = response.body().getData();
                    if (mBgList.size() != 0) {
                        // For Images, the slider shows every image URL of the first entry and the
                        // placeholder is hidden at once; a bgType other than Images or Video
                        // changes no views.
                        if (mBgList.get(0).getBgType().equals("Images")) {
                            videoView.setVisibility(View.GONE);
                            sliderView.setVisibility(View.VISIBLE);
                            placeholder.setVisibility(View.GONE);
                            if (mBgList.get(0).getBgimg().size() != 0) {
                                List<String> mUrl = new ArrayList<>();
                                for (int i = 0; i < mBgList.get(0).getBgimg().size(); i++) {
                                    mUrl.add(mBgList.get(0).getBgimg().get(i).getImage());
                                }
                                ImageSliderAdapter adapter = new ImageSliderAdapter(context, mUrl);
                                sliderView.setIndicatorAnimation(IndicatorAnimations.WORM);
                                sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
                                sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_RIGHT);
                                sliderView.setIndicatorSelectedColor(context.getResources().getColor(R.color.colorHamburger));
                                sliderView.setIndicatorUnselectedColor(context.getResources().getColor(R.color.colorHint));
                                // Each slide stays 4 seconds, cycling to the right.
                                sliderView.setScrollTimeInSec(4);
                                sliderView.startAutoCycle();
                                sliderView.setSliderAdapter(adapter);
                            }
                        }
                        else if (mBgList.get(0).getBgType().equals("Video")) {
                            sliderView.setVisibility(View.GONE);
                            videoView.setVisibility(View.VISIBLE);
                            if (mBgList.get(0).getBgimg().size() != 0) {
                                Uri uri = Uri.parse(mBgList.get(0).getBgimg().get(0).getImage());
                                videoView.setVideoURI(uri);
                                videoView.start();
                                videoView.setOnPreparedListener(mp -> {
                                    try {
                                        if (mp.isPlaying()) {
                                            mp.stop();
                                            mp.release();
                                            mp = new MediaPlayer();
                                        }
                                        // The background video is muted and looped so it does not
                                        // compete with the track audio.
                                        mp.setVolume(0, 0);
                                        mp.setLooping(true);
                                        mp.start();
                                        placeholder.setVisibility(View.GONE);
                                    }
                                    catch (Exception e) {
                                        // A failure here also closes the startup dialog if it is
                                        // still open.
                                        e.printStackTrace();
                                        if (progressDialog.isShowing())
                                            progressDialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                    // Reached for every 200 response, including an empty data list or an unknown
                    // type, so the tracks load either way.
                    getKirtan();
                }
                else {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    Toast.makeText(MainActivity.this, getString(R.string.something_wrong) + " " + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CommonModel> call, Throwable t) {
                // A network failure closes the dialog and shows the connection message; nothing
                // retries.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(MainActivity.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the track list and prepares its first track on the player created in onCreate.
     */
    private void getKirtan() {
        Call<KirtanModel> call = ApiClient.getClient().create(ApiInterface.class).getKirtan();
        call.enqueue(new Callback<KirtanModel>() {
            @Override
            public void onResponse(Call<KirtanModel> call, Response<KirtanModel> response) {
                if (response.code() == 200) {
                    // The list is replaced as a whole and the index is reset, so the old list is
                    // no longer referenced.
                    kirtanList = response.body().getKirtan();
                    currentPos = 0;
                    // An empty list leaves nothing to play; the dialog, which can't be cancelled,
                    // still closes.
                    if (kirtanList.size() == 0) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        return;
                    }
                    txt_time.setText(kirtanList.get(currentPos).getKirtanPlay());
                    txt_title.setText(kirtanList.get(currentPos).getSongName());
                    txt_artist.setText(kirtanList.get(currentPos).getArtist());
                    try {
                        // Relies on the onCreate player still being idle, since a data source can
                        // be set only once before prepare.
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(kirtanList.get(currentPos).getSong());
                        mediaPlayer.prepareAsync();
                        // Normal end of startup: stores the duration, starts playback, flips the
                        // flag and icon, starts the progress loop and closes the startup dialog.
                        mediaPlayer.setOnPreparedListener(mediaPlayer1 -> {
                            lengthOfAudio = mediaPlayer1.getDuration();
                            mediaPlayer1.start();
                            isPlaying = true;
                            imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                            updateSeekProgress();
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                        });
                    }
                    catch (Exception e) {
                        // A failure leaves isPlaying false, so the play button will call start on
                        // an unprepared player.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // Any non-200 answer closes the dialog and shows the response message.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    Toast.makeText(MainActivity.this, getString(R.string.something_wrong) + " " + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<KirtanModel> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(MainActivity.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Feeds image URLs to the slider; the list given to the constructor is the one rendered and
     * changed by the helpers below.
     */
    public class ImageSliderAdapter extends
            SliderViewAdapter<ImageSliderAdapter.SliderAdapterVH> {

        private List<String> mStrings;

        ImageSliderAdapter(Context context, List<String> mString) {
            this.mStrings = mString;
        }

        /**
         * Replaces the list and redraws every slide.
         */
        public void renewItems(List<String> mStrings) {
            this.mStrings = mStrings;
            notifyDataSetChanged();
        }

        /**
         * Removes by index; an index outside the list throws IndexOutOfBoundsException.
         */
        public void deleteItem(int position) {
            mStrings.remove(position);
            notifyDataSetChanged();
        }

        public void addItem(String b) {
            mStrings.add(b);
            notifyDataSetChanged();
        }

        @Override
        public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
            // Inflated with a null parent, so the layout_ attributes on the item's root are not
            // applied.
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
            return new SliderAdapterVH(inflate);
        }

        @Override
        public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {
            // Picasso loads the URL at this position into the slide's image view in the
            // background.
            Picasso.get().load(mStrings.get(position)).into(viewHolder.imageViewBackground);
        }

        @Override
        public int getCount() {
            return mStrings.size();
        }

        /**
         * Keeps the item view and its image view, looked up once when the holder is created.
         */
        class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
            View itemView;
            ImageView imageViewBackground;

            SliderAdapterVH(View itemView) {
                super(itemView);
                imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
                this.itemView = itemView;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the activity ends, the observer leaves the app context and the player is released.
        getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        // stopAudio tolerates a null player, so this also works after onBackPressed has already
        // released it.
        stopAudio();
    }

    /**
     * Two back presses within 2000 ms exit the screen; one press only shows a hint.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            // The player is released here only if it is still held, and the observer is
            // unregistered only on that same path.
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                try {
                    getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cancels any pending progress update so it cannot run after the screen is gone.
            handler.removeCallbacks(seekRunnable);
            finish();
            return;
        }
        // First press: arm the flag and tell the user to press again.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // Clears the flag after 2000 ms, so a press after that counts as a first press again.
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    /**
     * Formats milliseconds as mm:ss. For 125,000 ms, 125,000 % 60,000 = 5,000 gives 5 seconds and
     * 125,000 / 60,000 = 2 minutes, so "02:05". Hours are dropped: 3,725,000 ms also gives
     * "02:05".
     */
    private String getTimeString(long millis) {
        int seconds = (int) (millis % (1000 * 60) / 1000);
        int minutes = (int) (millis % (1000 * 60 * 60) / (1000 * 60));
        return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }
}
