/*
 * Background task that nudges an idle player silently: it saves the music stream volume, sets it
 * to 0, broadcasts "play", waits 300 ms, broadcasts "pause", waits 500 ms, then restores the saved
 * volume. MainActivity runs it when no music is active. One Intent is reused, its command extra
 * overwritten between sends, and the progress and post-execute hooks do nothing.
 */
package com.calritia.automaticlyrics;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.Log;

public class StartUpReceiver extends AsyncTask<Void, Integer, String> {
    private Context context;
    private Intent intent;

    public StartUpReceiver(Context context, Intent intent){
        this.context = context;
        this.intent = intent;
    }

    protected String doInBackground(Void... unused) {
        AudioManager am=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int amStreamMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

        intent.putExtra("command", "play");
        context.sendBroadcast(intent);

        try {
            // An interrupted sleep is only logged, and the sequence goes on, so the volume is
            // still restored.
            Thread.sleep(300);
        }catch (Exception e){
            Log.e("Exception", e.getMessage());
        }
        intent.putExtra("command", "pause");
        context.sendBroadcast(intent);

        try {
            Thread.sleep(500);
        }catch (Exception e){
            Log.e("Exception", e.getMessage());
        }
        am.setStreamVolume(AudioManager.STREAM_MUSIC, amStreamMusicVolume, 0);
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... unused) {
    }

    @Override
    protected void onPostExecute(String sResponse) {
    }
}
