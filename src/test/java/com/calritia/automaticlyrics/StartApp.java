/*
 * Points the app's Site setting at a LyricsSite on port 8484 and opens MainActivity. It then
 * broadcasts one playing track, waits for the fetch while advancing the main looper, and prints
 * the toolbar title, the position and duration, whether a cover shows, and the lyrics.
 */
package com.calritia.automaticlyrics;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.LyricsSite;

/**
 * The README's start, left out of the test run: opens MainActivity in Robolectric against the
 * stand-in lyrics site serving stubs/site, plays the sample track to it and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        LyricsSite site = new LyricsSite(new File("stubs/site"), 8484);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Site", site.address()).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.sendBroadcast(new Intent("com.android.music.playstatechanged").putExtra("artist", "Some Artist")
                .putExtra("track", "Some Song (Live)").putExtra("playing", true)
                .putExtra("duration", 245300L).putExtra("position", 0L));
        String loading = activity.getString(R.string.loading);
        // Loops at least 20 times, about 2 s, and at most 100 times, about 10 s; after the
        // twentieth pass it stops as soon as the lyrics no longer read the loading string.
        for (int i = 0; i < 100 && (i < 20 || Lyrics.textView.getText().toString().equals(loading)); i++) {
            // The real sleep lets wall-clock time pass for the player's ticking, and idleFor then
            // runs the main-thread work that came due in that time.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The server is stopped before printing, once the loop has either given up or seen the
        // lyrics arrive.
        site.stop();
        System.out.println("Toolbar: " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        System.out.println("Player: " + ((TextView) activity.findViewById(R.id.time_pos)).getText() + " of "
                + ((TextView) activity.findViewById(R.id.time_dur)).getText());
        ImageView cover = activity.findViewById(R.id.image);
        System.out.println("Cover shown: " + (((BitmapDrawable) cover.getDrawable()).getBitmap() != null));
        System.out.println("Lyrics:\n" + Lyrics.textView.getText());
    }
}
