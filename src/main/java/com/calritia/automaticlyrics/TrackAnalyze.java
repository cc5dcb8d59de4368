package com.calritia.automaticlyrics;

import android.util.Log;

/**
 * Turns a raw title and artist into an artist and track for searching, dropping featured artists
 * and bracketed suffixes.
 */
public class TrackAnalyze {
        String artist;
        String track;
        /**
         * Both arguments must be non-null. A failure inside the try leaves the fields null, and
         * the accent step below then throws. The title splits keep trailing empty parts, and a
         * featured marker may lack its space, so "Song ft.X" and "Artist - " parse.
         */
        public static TrackAnalyze trackAnalyze(String title, String artist){
            TrackAnalyze trackAnalyze=new TrackAnalyze();
            try {
                // With no artist given, "Artist ft. X - Song (Live)" yields artist "Artist" and
                // track "Song".
                if (!title.equals("") && artist.equals("") && title.contains(" - ")) {           //ARTIST - TRACK
                    trackAnalyze.artist = title.split(" - ", -1)[0].split(" ft")[0].split(" feat")[0].split(" Feat")[0].split(" &")[0].split(",")[0];
                    trackAnalyze.track = title.split(" - ", -1)[1].split(" ft")[0].split(" feat")[0].split(" Feat")[0].split(" \\(")[0].split(" \\[")[0];
                } else if (!title.equals("") && artist.equals("") && title.contains(" ft.")) {   //TRACK ft ARTIST
                    trackAnalyze.artist = title.split(" ft\\. ?", -1)[1].split(" &")[0].split(",")[0];
                    trackAnalyze.track = title.split(" ft\\. ?", -1)[0].split(" \\(")[0].split(" \\[")[0];
                } else if (!title.equals("") && artist.equals("") && title.contains(" feat.")) {   //TRACK feat ARTIST
                    trackAnalyze.artist = title.split(" feat\\. ?", -1)[1].split(" &")[0].split(",")[0];
                    trackAnalyze.track = title.split(" feat\\. ?", -1)[0].split(" \\(")[0].split(" \\[")[0];
                } else if (!title.equals("") && artist.equals("") && title.contains(" Feat.")) {   //TRACK Feat ARTIST
                    trackAnalyze.artist = title.split(" Feat\\. ?", -1)[1].split(" &")[0].split(",")[0];
                    trackAnalyze.track = title.split(" Feat\\. ?", -1)[0].split(" \\(")[0].split(" \\[")[0];
                } else {
                    trackAnalyze.artist = artist.split(" ft")[0].split(" feat")[0].split(" Feat")[0].split(" &")[0].split(",")[0].split("/")[0];
                    trackAnalyze.track = title.split(" \\(")[0].split(" \\[")[0];
                }
            }  catch (Exception e) {
                    Log.e("Exception", e.getMessage());
                }
            //on enlève les accents
            trackAnalyze.track = trackAnalyze.track.replaceAll("[èéêë]", "e").replaceAll("[ûùü]", "u").replaceAll("[ïî]", "i").replaceAll("[àâ]", "a").replaceAll("ô","o").replaceAll("[ÈÉÊË]", "E").replaceAll("[ÛÙÜ]", "U").replaceAll("[ÏÎ]", "I").replaceAll("[ÀÂ]", "A").replaceAll("Ô","O");
            trackAnalyze.artist = trackAnalyze.artist.replaceAll("[èéêë]", "e").replaceAll("[ûùü]", "u").replaceAll("[ïî]", "i").replaceAll("[àâ]", "a").replaceAll("ô","o").replaceAll("[ÈÉÊË]", "E").replaceAll("[ÛÙÜ]", "U").replaceAll("[ÏÎ]", "I").replaceAll("[ÀÂ]", "A").replaceAll("Ô","O");
            return trackAnalyze;
        }
}
