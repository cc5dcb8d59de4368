/*
 * Downloads a lyrics web page in the background and extracts the lyrics text. When the "Artwork"
 * preference is on, it also loads the first cover image. It then shows both in MainActivity's
 * views. The constructor needs a MainActivity context to find the progress bar, image view and
 * scroll view. onPreExecute clears the shared static lyrics and image, doInBackground fills them
 * while reporting progress, and onPostExecute applies the stored colour and text size.
 */
package com.calritia.automaticlyrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TestTask extends AsyncTask<String, Integer, String> {
    private SharedPreferences sharedPreferences;
    /**
     * Static and shared across tasks. It is reset before each run, so a failed fetch leaves it
     * empty instead of holding the previous song.
     */
    public static String lyrics = "";
    public static String link;
    private ProgressBar progressBar;
    Elements coverImages;
    private static Bitmap image;
    private ImageView imageView;
    private ScrollView scrollView;

    public TestTask(Context context) {
        progressBar = ((MainActivity)context).findViewById(R.id.progressbar);
        progressBar.setMax(100);
        Lyrics.textView.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        imageView = ((MainActivity)context).findViewById(R.id.image);
        scrollView = ((MainActivity)context).findViewById(R.id.lyrics);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    @Override
    protected void onPreExecute() {
        TestTask.lyrics = "";
        image = null;
        imageView.setImageBitmap(null);
        Lyrics.textView.setText(R.string.loading);

    }

    protected String doInBackground(String... strings) {
        try{
            link = strings[0];
            Log.e("hello",link);
            publishProgress(20);
        final Document doc = Jsoup.connect(link).get();
        publishProgress(60);
        // Disabling pretty printing and tagging each br keeps line breaks through text(), which
        // collapses whitespace. The marker is turned back into "\n" below.
        doc.outputSettings(new Document.OutputSettings().prettyPrint(false));
        doc.select("br").append("NewLine");
        Elements elements = doc.getElementsByClass("lyrics");
            coverImages = doc.getElementsByClass("cover_art-image");
            publishProgress(80);
            lyrics = elements.text().replaceAll("NewLine", "\n");
        } catch(Exception e) {
            Log.e("Exception", e.getMessage());
        }

        // If the fetch failed, coverImages may be null, or it may hold no src. Either exception is
        // caught, so image stays null.
        if(sharedPreferences.getBoolean("Artwork", true)) {
            try {
                Log.e("img", "URL=" + coverImages.eachAttr("src"));
                try (InputStream in = new BufferedInputStream(new URL(coverImages.eachAttr("src").get(0)).openStream())) {
                    image = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                Log.e("Fail", "Fail getting Image");
            }
        }
        publishProgress(100);
        Log.d("", "Extracting lyrics");
        return lyrics;
    }
    @Override
    protected void onProgressUpdate(Integer... integers) {
        progressBar.setProgress(integers[0]);
    }
@Override
    protected void onPostExecute(String s) {
    progressBar.setProgress(0);
    try {
        // An unparsable BackgroundColor value only logs and leaves the background unchanged.
        scrollView.setBackgroundColor(Color.parseColor(sharedPreferences.getString("BackgroundColor","#A0000000")));
    }
    catch (Exception e) {
        Log.e("Fail", "Fail to set background color");
    }
    imageView.setImageBitmap(image);
    // Empty means the fetch failed or the page had no element with class "lyrics".
    if (lyrics.equals("")) {
            Lyrics.textView.setText(R.string.fail);
        } else {
        lyrics += "\n\n\n";
        // TextSize is stored as a string and parsed to a float in sp units.
        Lyrics.textView.setTextSize(Float.valueOf(sharedPreferences.getString("TextSize","14")));
        Lyrics.textView.setText(lyrics);
    }
}

}
