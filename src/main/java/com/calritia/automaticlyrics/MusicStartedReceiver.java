/*
 * Reacts to player state broadcasts by updating the activity's play/pause button, time labels and
 * progress bar, and by starting a lyrics lookup when the normalized artist and track differ from
 * the last pair fetched. Times are kept in tenths of a second: incoming milliseconds are divided
 * by 100, and a Handler runnable advances the display every 100 ms from the moment a playing state
 * arrived. Lookup URLs join the "Site" preference with slugs of artist and track and go to a new
 * TestTask, after cancelling any earlier one. Track names are static and shared by onReceive,
 * Reload and ManualSearch, while MainActivity sets flag on resume and pause.
 */
package com.calritia.automaticlyrics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BadParcelableException;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

public class MusicStartedReceiver extends BroadcastReceiver {
    /**
     * Position and duration are in tenths of a second; start is the wall-clock time in
     * milliseconds at which the last playing broadcast arrived.
     */
    long position;
    long duration;
    long start;

    private ImageButton player;
    private ProgressBar Position;
    private TextView time_pos, time_dur, title;

    private static Bitmap play, pause;
    /**
     * track and artist hold the TrackAnalyze output, TRACK and ARTIST the pair last sent for
     * lookup, and the Org_ pair the raw extras that prefill the manual search dialog.
     */
    private static String track = "", artist = "",
            TRACK = "", ARTIST = "",
            Org_track , Org_artist;
    public static boolean flag = true;
    private SharedPreferences sharedPreferences;

    private TestTask testTask;
    /**
     * The activity that registered this receiver. onReceive's context may be its unwrapped base,
     * which TestTask cannot take.
     */
    private MainActivity activity;

    /**
     * Broadcasts seen since the interstitial was last shown.
     */
    private int AdCount = 0;

    public MusicStartedReceiver(Context context){
        activity = (MainActivity) context;
        position = 0;
        duration = 0;
        start = 0;
        play = BitmapFactory.decodeResource(context.getResources(), R.drawable.play);
        pause = BitmapFactory.decodeResource(context.getResources(), R.drawable.pause);
        player = activity.findViewById(R.id.play);
        Position = activity.findViewById(R.id.position);
        time_pos = activity.findViewById(R.id.time_pos);
        time_dur = activity.findViewById(R.id.time_dur);
        title = activity.findViewById(R.id.toolbar_title);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starting from 0, broadcasts 1 to 31 only count up to 31, so a loaded ad is shown on the
        // 32nd and the count resets.
        if (Advertise.mInterstitialAd.isLoaded() && AdCount > 30) {
            Advertise.mInterstitialAd.show();
            AdCount = 0;
        }else
            AdCount++;

        boolean playing = intent.getBooleanExtra("playing", true);
        artist = intent.getStringExtra("artist");
        track = intent.getStringExtra("track");
        Org_artist = artist;
        Org_track = track;

        // For 245000 ms, duration becomes 2450 tenths; 2450/600 gives 4 minutes and 2450/10%60
        // gives 5 seconds, shown as 4:05.
        duration = intent.getLongExtra("duration", 0)/100;
        time_dur.setText(String.format(Locale.US, "%d:%02d", (duration/600), duration/10%60));
        position = intent.getLongExtra("position", 0)/100;
        Position.setMax((int)duration);

        if (playing) {
            start = System.currentTimeMillis();
            player.setImageBitmap(pause);
            // Removing before posting keeps a single ticker chain running however many playing
            // broadcasts arrive.
            handler.removeCallbacks(runnable);
            handler.post(runnable);
        }
        else {
            // While paused, the reported position is shown as it is and the ticker stays stopped.
            player.setImageBitmap(play);
            Position.setProgress((int)position);
            time_pos.setText(String.format(Locale.US, "%d:%02d", (position/600), position/10%60));
            handler.removeCallbacks(runnable);
        }

        TrackAnalyze trackAnalyze = TrackAnalyze.trackAnalyze(track, artist);
        track = trackAnalyze.track;
        artist = trackAnalyze.artist;

        // A lookup runs only for a new pair and only when the activity is in the foreground or the
        // Background preference, default true, allows it; ARTIST and TRACK change only after the
        // task starts, so a skipped pair still counts as new for Reload.
        if (!(artist.equals(ARTIST) && track.equals(TRACK))) {
            if (flag || sharedPreferences.getBoolean("Background", true)) {
                try {
                    Log.e("State", String.valueOf(flag));
                    title.setText(track + " / " + artist);
                    if (testTask != null)
                        testTask.cancel(true);
                    testTask = new TestTask(activity);
                    testTask.execute(sharedPreferences.getString("Site", "https://genius.com/")
                            + artist.toLowerCase().replaceAll("[-!=~|'.,@+*;:#$%&]", "-").replaceAll(" ", "-")
                            + "-"
                            + track.toLowerCase().replaceAll("[-!=~|'.,@+*;:#$%&]", "").replaceAll(" ", "-")
                            + "-lyrics");
                    ARTIST = artist;
                    TRACK = track;
                } catch (BadParcelableException e) {
                    Log.e("Exception", e.getMessage());
                }
            }
        }
    }

    /**
     * Unlike onReceive, ignores the Background preference and fetches whenever flag is true, even
     * for the same pair, so a menu reload in the foreground always refetches; TestTask gets the
     * context passed in.
     */
    public void Reload(Context context) {
        TrackAnalyze trackAnalyze = TrackAnalyze.trackAnalyze(track, artist);
        track = trackAnalyze.track;
        artist = trackAnalyze.artist;

        if (!artist.equals(ARTIST) || !track.equals(TRACK) || flag) {
            try {
                Log.e("State", String.valueOf(flag));
                title.setText(track + " / " + artist);
                if (testTask != null)
                    testTask.cancel(true);
                testTask = new TestTask(context);
                testTask.execute(sharedPreferences.getString("Site", "https://genius.com/")
                        + artist.toLowerCase().replaceAll("[-!=~|'.,@+*;:#$%&]", "-").replaceAll(" ", "-")
                        + "-"
                        + track.toLowerCase().replaceAll("[-!=~|'.,@+*;:#$%&]", "").replaceAll(" ", "-")
                        + "-lyrics");
                ARTIST = artist;
                TRACK = track;
            } catch (BadParcelableException e) {
                Log.e("Exception", "Error");
            }
        }
    }

    /**
     * Prefills the dialog with the raw broadcast names, then on OK builds the URL from the typed
     * text with the same slug rules but without TrackAnalyze, leaving ARTIST and TRACK unchanged.
     */
    public void ManualSearch(final Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.manual_search, null);

        final EditText editText_artist = view.findViewById(R.id.artist);
        editText_artist.setText(Org_artist);
        final EditText editText_track = view.findViewById(R.id.track);
        editText_track.setText(Org_track);

        new AlertDialog.Builder(context)
                .setTitle("Input artist and track below").setIcon(R.drawable.play).setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String d_artist = editText_artist.getText().toString();
                        String d_track = editText_track.getText().toString();
                        try {
                            if (testTask != null) {
                                testTask.cancel(true);
                            }
                            testTask = new TestTask(context);
                            testTask.execute(sharedPreferences.getString("Site", "https://genius.com/")
                                    + d_artist.toLowerCase().replaceAll("[-!=~|'.,@+*;:#$%&]", "-").replaceAll(" ", "-")
                                    + "-"
                                    + d_track.toLowerCase().replaceAll("[-!=~|'.,@+*;:#$%&]", "").replaceAll(" ", "-")
                                    + "-lyrics");
                        } catch (BadParcelableException e) {
                            Log.e("Exception", "Error");
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();
    }

    /**
     * Built while MainActivity creates the receiver in onCreate, so it posts to the main thread,
     * where the views can be updated.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run(){
            // Displayed time is position plus tenths elapsed since start: from position 600, shown
            // as 1:00, 2.5 s later tenths is 25, giving 625 and 1:02.
            long tenths = (System.currentTimeMillis() - start)/100;
            // At or past the end, pending callbacks are dropped and, by the check below, none is
            // posted again.
            if((position + tenths)>=duration) handler.removeCallbacks(runnable);
            time_pos.setText(String.format(Locale.US, "%d:%02d", ((position + tenths)/600), (position+tenths)/10%60));
            Position.setProgress((int)(position + tenths));
            // Reschedules itself every 100 ms, one tenth, matching the unit of position, until the end.
            if ((position + tenths) < duration) handler.postDelayed(this, 100);
        }
    };
}
