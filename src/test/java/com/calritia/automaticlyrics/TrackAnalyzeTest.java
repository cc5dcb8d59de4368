/*
 * Checks TrackAnalyze.trackAnalyze on a title and an artist; each case goes through assertCleaned,
 * which compares the returned track and artist fields.
 */
package com.calritia.automaticlyrics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrackAnalyzeTest {
    private static void assertCleaned(String title, String artist, String track, String cleanArtist) {
        TrackAnalyze result = TrackAnalyze.trackAnalyze(title, artist);
        assertEquals(track, result.track);
        assertEquals(cleanArtist, result.artist);
    }

    @Test
    public void titleCarriesTheArtistWhenNoneIsGiven() {
        assertCleaned("Band ft. Guest - Song (Live)", "", "Song", "Band");
        assertCleaned("Band & Co - Song feat. Guest", "", "Song", "Band");
        assertCleaned("Song [Edit] ft. Guest & Other", "", "Song", "Guest");
        assertCleaned("Song (Remix) feat. Guest, Other", "", "Song", "Guest");
        assertCleaned("Song Feat. Guest", "", "Song", "Guest");
        assertCleaned("Song ft.Guest", "", "Song", "Guest");
        assertCleaned("Band - ", "", "", "Band");
    }

    @Test
    public void givenArtistLosesWhatFollowsTheFirstName() {
        assertCleaned("Song (Live) [2020]", "Band feat. Guest", "Song", "Band");
        assertCleaned("Song", "Band, Other", "Song", "Band");
        assertCleaned("Song", "Band/Other", "Song", "Band");
        // A dash stays in the track when an artist is given.
        assertCleaned("Song - Part Two", "Band & Other", "Song - Part Two", "Band");
    }

    @Test
    public void accentsAreDropped() {
        assertCleaned("Château à la plage", "Éloïse Ôtée", "Chateau a la plage", "Eloise Otee");
    }
}
