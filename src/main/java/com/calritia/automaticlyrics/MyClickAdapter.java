/*
 * Turns a button tap into a "com.android.music.musicservicecommand" broadcast. The "player"
 * command toggles by asking AudioManager whether music is active and sending "pause" or "play";
 * any other cmd, such as "next" or "previous" from MainActivity, is sent unchanged as the command
 * extra.
 */
package com.calritia.automaticlyrics;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

public class MyClickAdapter implements View.OnClickListener {
    private String cmd;
    private Context context;

    public MyClickAdapter(Context context, String cmd){
        this.cmd = cmd;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        if(cmd.equals("player")){
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            Intent intent = new Intent("com.android.music.musicservicecommand");

            if(am.isMusicActive()){
                intent.putExtra("command", "pause");
                context.sendBroadcast(intent);
            } else{
                intent.putExtra("command", "play");
                context.sendBroadcast(intent);
            }
        }
        else{
            Intent intent = new Intent("com.android.music.musicservicecommand");
            intent.putExtra("command",cmd);
            context.sendBroadcast(intent);
        }
    }
}
