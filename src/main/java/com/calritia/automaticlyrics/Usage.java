package com.calritia.automaticlyrics;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that shows how to use the app, over the lyrics. It uses the layout R.layout.usage.
 */
public class Usage extends Fragment {
    public static Usage newInstance(){
        Usage usage = new Usage();
        usage.setArguments(new Bundle());
        return usage;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.usage, container, false);
    }
}
