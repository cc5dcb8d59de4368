/*
 * Fragment that shows the lyrics layout and exposes its TextView through a static field, so code
 * outside the fragment can write into it without holding a fragment reference.
 */
package com.calritia.automaticlyrics;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Lyrics extends Fragment {
    public static Lyrics newInstance(){
        Lyrics lyrics = new Lyrics();
        lyrics.setArguments(new Bundle());
        return lyrics;
    }
    /**
     * Null until onViewCreated first runs; afterwards it refers to the view of the most recently
     * created instance.
     */
    public static TextView textView;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyrics, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textView = view.findViewById(R.id.textView);
    }
}
