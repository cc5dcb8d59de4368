/*
 * Runs MainActivity under Robolectric as a user would, against a LyricsSite HTTP server that
 * serves a fresh temporary folder for each test. setUp points the "Site" preference at that server
 * and sets the music volume to 7 before any test opens the activity. Each test writes the pages it
 * needs with page before the broadcast or menu action that starts a fetch. broadcast sends a
 * playstatechanged intent and drains the main looper, tick also lets real time pass, and
 * RecordingApplication records every music-service command so tests can check their order and
 * volume.
 */
package com.calritia.automaticlyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import site.LyricsSite;

/** The jobs, run through MainActivity as a user would, against the stand-in lyrics site. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.RecordingApplication.class)
public class AppTest {
    /** Notes each music-service command when it is sent, with the music volume at that moment. */
    public static class RecordingApplication extends Application {
        /**
         * Each entry is the command and the volume when it was sent, such as "play 7"; List
         * equality lets tests compare the whole list with List.of(...).
         */
        final List<String> commands = new CopyOnWriteArrayList<>();

        @Override
        public void sendBroadcast(Intent intent) {
            // Only music-service commands are recorded, not the playstatechanged intents that
            // broadcast also sends through this application.
            if (intent.getAction().equals("com.android.music.musicservicecommand"))
                commands.add(intent.getStringExtra("command") + " " + audio().getStreamVolume(AudioManager.STREAM_MUSIC));
            // The intent is still delivered as usual after being recorded.
            super.sendBroadcast(intent);
        }

        AudioManager audio() {
            return (AudioManager) getSystemService(AUDIO_SERVICE);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final RecordingApplication app = (RecordingApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private LyricsSite site;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run where they are executed, so each fetch has ended when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the server take any free port, so the address must be read from
        // site.address() after construction.
        site = new LyricsSite(folder.getRoot(), 0);
        // commit writes synchronously, so the activity sees the server address as soon as open
        // creates it.
        preferences.edit().putString("Site", site.address()).commit();
        // Volume 7 is the baseline that the command entries and the muting checks are compared
        // with.
        app.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
    }

    @After
    public void tearDown() {
        // Stops the server so its port and thread don't outlive the test.
        site.stop();
    }

    private void open() {
        // setup takes the activity through create, start and resume, so its receiver is registered
        // before any broadcast.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void page(String name, String lyrics, boolean cover) throws Exception {
        // cover.png is copied next to the page so the img src, site.address() plus "cover.png",
        // resolves on the same server.
        if (cover)
            Files.copy(new File("stubs/site/cover.png").toPath(), new File(folder.getRoot(), "cover.png").toPath());
        String img = cover ? "<img class=\"cover_art-image\" src=\"" + site.address() + "cover.png\">" : "";
        // The page is saved as name.html, which LyricsSite serves at /name; for example,
        // page("again-artist-again-song-lyrics", ...) answers /again-artist-again-song-lyrics.
        Files.writeString(new File(folder.getRoot(), name + ".html").toPath(),
                "<html><body>" + img + "<div class=\"lyrics\"><p>" + lyrics + "</p></div></body></html>");
    }

    private void broadcast(String artist, String track, boolean playing, long position) {
        // Duration is fixed at 245300 ms, which the player shows as 4:05 (245 s is 4 min 5 s).
        app.sendBroadcast(new Intent("com.android.music.playstatechanged").putExtra("artist", artist)
                .putExtra("track", track).putExtra("playing", playing)
                .putExtra("duration", 245300L).putExtra("position", position));
        // Draining the looper runs what the receiver posted; with the executor override, a fetch
        // started here has finished by the time this returns.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The receiver ticks by the wall clock: let that much real time pass, then run what is due. */
    private void tick(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String lyrics() {
        // Lyrics.textView is static, so this reads whatever text the lyrics fragment last set.
        return Lyrics.textView.getText().toString();
    }

    private android.graphics.Bitmap cover() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    private int buttonImage() {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageButton) activity.findViewById(R.id.play)).getDrawable();
        // Compares by the resource the bitmap was created from, so R.drawable.play and
        // R.drawable.pause can be told apart.
        return shadowOf(drawable.getBitmap()).getCreatedFromResId();
    }

    @Test
    public void opensWithPlayerBarAndNudgesIdleMusicWhileMuted() {
        // With music not active, opening is expected to send play then pause while the volume is
        // 0, and then bring the volume back to 7.
        open();
        assertEquals("lyrics", activity.getSupportFragmentManager().findFragmentById(R.id.container).getTag());
        for (int id : new int[]{R.id.toolbar, R.id.toolbar_title, R.id.progressbar, R.id.back, R.id.play, R.id.next,
                R.id.position, R.id.time_pos, R.id.time_dur, R.id.textView})
            assertNotNull(activity.findViewById(id));
        assertNotNull(activity.getSupportActionBar());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction("com.android.music.playstatechanged")));
        // InterstitialAd.loadAd marks the ad as loaded, so this shows that Advertise was built
        // during open.
        assertTrue(Advertise.mInterstitialAd.isLoaded());
        assertEquals(List.of("play 0", "pause 0"), app.commands);
        assertEquals(7, app.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void opensWithMusicPlayingByPauseAndPlay() {
        // Marking music as active makes opening send pause then play instead, with the volume left
        // at 7.
        shadowOf(app.audio()).setIsMusicActive(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(List.of("pause 7", "play 7"), app.commands);
    }

    @Test
    public void playerButtonsSendCommands() {
        open();
        app.commands.clear();
        // The play button sends play while music is inactive and pause once it is active, so the
        // same button yields both entries.
        activity.findViewById(R.id.play).performClick();
        shadowOf(app.audio()).setIsMusicActive(true);
        activity.findViewById(R.id.play).performClick();
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.back).performClick();
        assertEquals(List.of("play 7", "pause 7", "next 7", "previous 7"), app.commands);
    }

    @Test
    public void trackUpdateShowsProgressTitleAndLyrics() throws Exception {
        page("some-artist-some-song-lyrics", "First line<br>Second line", true);
        open();
        // The "(Live)" suffix is dropped from the title and from the page name, so the fetch reads
        // some-artist-some-song-lyrics.
        broadcast("Some Artist", "Some Song (Live)", true, 0);
        assertEquals("Some Song / Some Artist", text(R.id.toolbar_title));
        assertEquals("4:05", text(R.id.time_dur));
        assertEquals(R.drawable.pause, buttonImage());
        // Each <br> is expected to become a space and a newline, and three newlines follow the
        // last line.
        assertEquals("First line \nSecond line\n\n\n", lyrics());
        assertNotNull(cover());
        // 0xA0000000 and 14 are the defaults that the settings test reads back from the preference
        // screen.
        assertEquals(0xA0000000, ((ColorDrawable) activity.findViewById(R.id.lyrics).getBackground()).getColor());
        assertEquals(14f, Lyrics.textView.getTextSize(), 0.01);

        // After 1.1 s of playing, the position reads 0:01 and the progress bar has advanced.
        tick(1100);
        assertEquals("0:01", text(R.id.time_pos));
        assertTrue(((ProgressBar) activity.findViewById(R.id.position)).getProgress() >= 11);

        // A paused broadcast moves the position to 61000 ms, shown as 1:01, switches the button to
        // play and stops ticking, so another 1.1 s still leaves 1:01.
        broadcast("Some Artist", "Some Song (Live)", false, 61000);
        assertEquals(R.drawable.play, buttonImage());
        assertEquals("1:01", text(R.id.time_pos));
        tick(1100);
        assertEquals("1:01", text(R.id.time_pos));
    }

    @Test
    public void tickingStopsAtTheEndOfTheTrack() throws Exception {
        open();
        // Starting at 244000 ms, 1.5 s would pass the 245300 ms duration, yet the display stops at
        // 4:05 and stays there.
        broadcast("Tick Artist", "Tick Song", true, 244000);
        tick(1500);
        assertEquals("4:05", text(R.id.time_pos));
        tick(1100);
        assertEquals("4:05", text(R.id.time_pos));
    }

    @Test
    public void onlyANewPairIsFetchedAndAMissingPageFails() throws Exception {
        // The address turns the artist's punctuation into "-" and drops the track's.
        page("the-band-s-hey-you-lyrics", "Hey", false);
        open();
        broadcast("The Band's", "Hey, You", true, 0);
        assertEquals("Hey\n\n\n", lyrics());
        // Deleting the page shows that the next broadcast of the same pair doesn't fetch, since a
        // fetch would now fail and replace the text.
        new File(folder.getRoot(), "the-band-s-hey-you-lyrics.html").delete();
        broadcast("The Band's", "Hey, You", false, 1000);
        assertEquals("Hey\n\n\n", lyrics());
        // A new pair is fetched; the folder has no page for Nobody, so the site answers 404 and
        // the fail string is shown.
        broadcast("Nobody", "Nothing", true, 0);
        assertEquals("Nothing / Nobody", text(R.id.toolbar_title));
        assertEquals(app.getString(R.string.fail), lyrics());
    }

    @Test
    public void settingsScreenChangesWhatTheLyricsPaneUses() throws Exception {
        page("set-artist-set-song-lyrics", "Set", true);
        open();
        shadowOf(activity).clickMenuItem(R.id.setting);
        // Under Robolectric the menu item only records the started intent, so the Setting activity
        // is built from that intent by hand.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Setting.class.getName(), started.getComponent().getClassName());
        Setting setting = Robolectric.buildActivity(Setting.class, started).setup().get();
        Preference fragment = (Preference) setting.getFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference background = (CheckBoxPreference) fragment.findPreference("Background");
        CheckBoxPreference artwork = (CheckBoxPreference) fragment.findPreference("Artwork");
        EditTextPreference color = (EditTextPreference) fragment.findPreference("BackgroundColor");
        EditTextPreference size = (EditTextPreference) fragment.findPreference("TextSize");
        assertTrue(background.isChecked() && artwork.isChecked());
        assertEquals("#A0000000", color.getText());
        assertEquals("14", size.getText());
        // The preference setters persist to shared preferences, which the next fetch reads.
        artwork.setChecked(false);
        color.setText("#FF112233");
        size.setText("20");

        // A new pair forces a fetch, which applies the changed settings: no cover even though
        // cover.png exists, the new colour, and 20 as the text size.
        broadcast("Set Artist", "Set Song", true, 0);
        assertNull(cover());
        assertEquals(0xFF112233, ((ColorDrawable) activity.findViewById(R.id.lyrics).getBackground()).getColor());
        assertEquals(20f, Lyrics.textView.getTextSize(), 0.01);

        // After an unparsable colour, a reload keeps the last valid colour instead of changing the
        // background.
        color.setText("not a colour");
        shadowOf(activity).clickMenuItem(R.id.reload);
        idle();
        assertEquals(0xFF112233, ((ColorDrawable) activity.findViewById(R.id.lyrics).getBackground()).getColor());
    }

    @Test
    public void withBackgroundOffAPausedAppFetchesOnResume() throws Exception {
        page("later-artist-later-song-lyrics", "Later", false);
        // With Background off, a broadcast that arrives while the activity is paused is not acted
        // on until resume.
        preferences.edit().putBoolean("Background", false).commit();
        open();
        controller.pause();
        broadcast("Later Artist", "Later Song", true, 0);
        assertNotEquals("Later Song / Later Artist", text(R.id.toolbar_title));
        controller.resume();
        idle();
        assertEquals("Later Song / Later Artist", text(R.id.toolbar_title));
        assertEquals("Later\n\n\n", lyrics());
    }

    @Test
    public void reloadFetchesTheCurrentTrackAgain() throws Exception {
        page("again-artist-again-song-lyrics", "Old", false);
        open();
        broadcast("Again Artist", "Again Song", true, 0);
        // Rewriting the page after the first fetch shows that reload fetches the same pair again,
        // which a repeated broadcast would not.
        page("again-artist-again-song-lyrics", "New", false);
        shadowOf(activity).clickMenuItem(R.id.reload);
        idle();
        assertEquals("New\n\n\n", lyrics());
    }

    @Test
    public void manualSearchFetchesWhatIsTypedAndCancelNothing() throws Exception {
        page("typed-artist-typed-song-lyrics", "Typed", false);
        open();
        // The dialog is expected to show the broadcast artist and track unchanged, with feat. and
        // brackets included.
        broadcast("Raw Artist feat. X", "Raw Song [Live]", true, 0);
        String before = lyrics();
        AlertDialog dialog = manualSearch();
        assertEquals("Raw Artist feat. X", ((EditText) dialog.findViewById(R.id.artist)).getText().toString());
        assertEquals("Raw Song [Live]", ((EditText) dialog.findViewById(R.id.track)).getText().toString());
        // Cancel discards the typed pair and leaves the lyrics as before; OK fetches
        // typed-artist-typed-song-lyrics.
        typeAndPress(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(before, lyrics());
        typeAndPress(manualSearch(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Typed\n\n\n", lyrics());
    }

    private AlertDialog manualSearch() {
        shadowOf(activity).clickMenuItem(R.id.manual);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Both buttons are pressed with the same typed pair, so only the button decides whether a
     * fetch happens.
     */
    private void typeAndPress(AlertDialog dialog, int button) {
        ((EditText) dialog.findViewById(R.id.artist)).setText("Typed Artist");
        ((EditText) dialog.findViewById(R.id.track)).setText("Typed Song");
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void usageShowsOnceAndBackReturns() {
        open();
        // Opening usage twice must leave a single back-stack entry, and back then returns to the
        // lyrics fragment.
        shadowOf(activity).clickMenuItem(R.id.usage);
        idle();
        shadowOf(activity).clickMenuItem(R.id.usage);
        idle();
        assertEquals("usage", activity.getSupportFragmentManager().findFragmentById(R.id.container).getTag());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        idle();
        assertEquals("lyrics", activity.getSupportFragmentManager().findFragmentById(R.id.container).getTag());
    }

    @Test
    public void adShowsAfterMoreThanThirtyBroadcasts() {
        open();
        // Thirty-one broadcasts of one pair show no ad; the thirty-second shows exactly one, seen
        // as one log line under the tag that InterstitialAd.show writes.
        for (int i = 0; i < 31; i++)
            broadcast("Ad Artist", "Ad Song", true, 0);
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        broadcast("Ad Artist", "Ad Song", true, 0);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        // Destroying the activity is expected to leave Advertise.mInterstitialAd null.
        controller.destroy();
        assertNull(Advertise.mInterstitialAd);
    }
}
