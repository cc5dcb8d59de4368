/*
 * Hosts the lyrics fragment, sets up the toolbar and the three playback buttons, and registers a
 * MusicStartedReceiver for "com.android.music.playstatechanged" broadcasts. During onCreate it
 * prompts the player to report its state so the receiver learns the current track: pause then play
 * when music is active, otherwise a muted play and pause run by StartUpReceiver. Menu items
 * forward reload and manual search to the receiver, open Setting, or stack the usage fragment.
 * onResume and onPause switch the receiver's static flag, which the receiver reads as whether the
 * activity is in the foreground.
 */
package com.calritia.automaticlyrics;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;

public class MainActivity extends AppCompatActivity {
    /**
     * Created in setIntentFilter, which StartReceiver calls on both branches during onCreate, so
     * the menu handlers, onResume and onDestroy can rely on it.
     */
    MusicStartedReceiver musicStartedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Tagged "lyrics"; the usage item later compares the current container fragment's tag
        // against "usage".
        transaction.replace(R.id.container, Lyrics.newInstance(), "lyrics");
        transaction.commit();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setListener();
        // Must come after setContentView, because the receiver's constructor looks up the play
        // button, progress bar, time labels and title in this layout.
        StartReceiver();
        new Advertise(this, MainActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.reload) {
            musicStartedReceiver.Reload(MainActivity.this);
        }
        if (id == R.id.setting) {
            startActivity(new Intent(MainActivity.this, Setting.class));
        }
        if (id == R.id.manual) {
            musicStartedReceiver.ManualSearch(MainActivity.this);
        }
        if (id == R.id.usage) {
            // The usage fragment is added on top, with a back stack entry, only when it is not
            // already in the container, so repeated taps do not stack copies and Back removes it.
            if (!getSupportFragmentManager().findFragmentById(R.id.container).getTag().equals("usage")) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.add(R.id.container, Usage.newInstance(), "usage");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
        return true;
    }

    public void setIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.music.playstatechanged");

        musicStartedReceiver = new MusicStartedReceiver(MainActivity.this);
        registerReceiver(musicStartedReceiver, intentFilter);
    }


    /**
     * With music active, the receiver is registered between the pause and play commands, so it is
     * in place before playback resumes. Otherwise the task is started and registration follows at
     * once on the main thread, without waiting for the task.
     */
    public void StartReceiver() {
        AudioManager am = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        Intent intent = new Intent("com.android.music.musicservicecommand");
        if (am.isMusicActive()) {
            intent.putExtra("command", "pause");
            getApplicationContext().sendBroadcast(intent);
            setIntentFilter();
            intent.putExtra("command", "play");
            getApplicationContext().sendBroadcast(intent);
        }else{
            new StartUpReceiver(getApplicationContext(), intent).execute();
            setIntentFilter();
        }
    }

    public void setListener(){
        ImageButton player = findViewById(R.id.play);
        ImageButton next = findViewById(R.id.next);
        ImageButton back = findViewById(R.id.back);

        player.setOnClickListener(new MyClickAdapter(getApplicationContext(), "player"));
        next.setOnClickListener(new MyClickAdapter(getApplicationContext(), "next"));
        back.setOnClickListener(new MyClickAdapter(getApplicationContext(), "previous"));
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // Background defaults to true; when it is false, onReceive skips lookups while paused, so
        // a reload on resume catches up.
        boolean pref = preferences.getBoolean("Background", true);
        if (!pref) {
            musicStartedReceiver.Reload(MainActivity.this);
        }
        // Set after the reload, so that after a pause Reload still sees false and only refetches
        // if the track changed.
        MusicStartedReceiver.flag = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        MusicStartedReceiver.flag = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in setIntentFilter.
        unregisterReceiver(musicStartedReceiver);
        Advertise.Destroy();
    }
}
