/*
 * Checks MVDOVastXmlParser against the VAST files the server also serves from
 * stubs/adserver/www/vast. The cases cover an inline ad's URLs, skip offset, price, priority and
 * tracking events, a wrapper that reports its tag URL to a listener, a file that yields no media
 * URL, a Parcel round trip, and the conversion of offset strings to seconds. Each test builds a
 * parser from a file's text and reads its getters.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastParsingTest {
    /**
     * Loopback address and AdServer's default port; the URLs in the VAST files are expected to
     * point there.
     */
    private static final String S = "http://127.0.0.1:18089";

    static String vast(String name) throws Exception {
        // A path relative to the working directory, inside AdServer's default folder, so the tests
        // must run from the project root; read as UTF-8.
        return new String(Files.readAllBytes(Paths.get("stubs/adserver/www/vast", name)), "UTF-8");
    }

    @Test
    public void inlineVastParsesToItsValues() throws Exception {
        // An inline file needs no wrapper listener, so null is passed.
        MVDOVastXmlParser parser = new MVDOVastXmlParser(null, vast("inline.xml"));

        assertFalse(parser.isWrapper());
        assertEquals(Arrays.asList(S + "/t/impression"), parser.getImpressionUrls());
        assertEquals(S + "/media/ad.mp4", parser.getFirstMediaFileUrl());
        assertEquals(S + "/landing", parser.getVideoClickUrl());
        assertEquals(Arrays.asList(S + "/t/click"), parser.getClickTrackingUrls());
        // getTrackingUrls takes an event type number; the test expects type 2 to give the start
        // URL and type 13 the skip URL.
        assertEquals(Arrays.asList(S + "/t/start"), parser.getTrackingUrls(2));
        assertEquals(Arrays.asList(S + "/t/skip"), parser.getTrackingUrls(13));
        assertEquals("00:00:02", parser.getSkipOffset());
        assertEquals(2.5f, parser.getPrice(), 0f);
        assertEquals(3, parser.getPriority());

        // Index 9 of the event list is expected to be type 14 with offset "00:05"; the first
        // event's offset comes back as the empty string, not null.
        Tracking progress = parser.getTrackingEvents().get(9);
        assertEquals(14, progress.getEventType());
        assertEquals("00:05", progress.getOffset());
        assertEquals("", parser.getTrackingEvents().get(0).getOffset());
    }

    @Test
    public void wrapperHandsItsTagUrlToTheListener() throws Exception {
        final List<String> tagUrls = new ArrayList<String>();
        // The URLs the listener receives are collected so the test can check exactly one tag URL
        // arrived.
        MVDOVastXmlParser parser = new MVDOVastXmlParser(new MVDOVastXmlParser.WrapperListener() {
            @Override
            public void onVastAdTagUri(String vastAdTagUrl) {
                tagUrls.add(vastAdTagUrl);
            }
        }, vast("wrapper.xml"));

        assertTrue(parser.isWrapper());
        assertEquals(Arrays.asList(S + "/vast/inline.xml"), tagUrls);
        // A wrapper has no media file of its own, so callers must follow the tag URL to get one.
        assertNull(parser.getFirstMediaFileUrl());
        // with no click-through, a click goes to the last wrapper URL
        parser.addWrapperUrl(S + "/vast/inline.xml");
        assertEquals(S + "/vast/inline.xml", parser.getVideoClickUrl());
    }

    @Test
    public void onlyMp4MediaFilesAreKept() throws Exception {
        assertNull(new MVDOVastXmlParser(null, vast("nofill.xml")).getFirstMediaFileUrl());
    }

    @Test
    public void parcelRoundTripKeepsTheFields() throws Exception {
        MVDOVastXmlParser parser = new MVDOVastXmlParser(null, vast("inline.xml"));
        // The copy is built from the parcel, so each assertion below checks one field that
        // writeToParcel and CREATOR both carry.
        Parcel parcel = Parcel.obtain();
        parser.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; rewinding to 0 lets createFromParcel read from
        // the start.
        parcel.setDataPosition(0);
        MVDOVastXmlParser copy = MVDOVastXmlParser.CREATOR.createFromParcel(parcel);

        assertEquals(parser.getFirstMediaFileUrl(), copy.getFirstMediaFileUrl());
        assertEquals(parser.getImpressionUrls(), copy.getImpressionUrls());
        assertEquals(parser.getClickTrackingUrls(), copy.getClickTrackingUrls());
        assertEquals(parser.getSkipOffset(), copy.getSkipOffset());
        assertEquals(parser.getPriority(), copy.getPriority());
        assertEquals(parser.getTrackingEvents().size(), copy.getTrackingEvents().size());
        assertEquals(parser.getTrackingUrls(14), copy.getTrackingUrls(14));
        // The copy's event at index 9 still carries its "00:05" offset.
        assertEquals("00:05", copy.getTrackingEvents().get(9).getOffset());
    }

    @Test
    public void offsetsConvertToSeconds() throws Exception {
        MVDOVastXmlParser parser = new MVDOVastXmlParser(null, vast("nofill.xml"));
        // The 30 s duration only matters for percentages: 25% of 30 is 7.5, truncated to 7. A bare
        // number is seconds, "01:05" is 1×60+5=65, "01:02:03" is 3600+120+3=3723 and a fraction is
        // dropped. null and text that fits no pattern give 0.
        assertEquals(7, parser.progressOffsetToSeconds(30, "25%"));
        assertEquals(15, parser.progressOffsetToSeconds(30, "15"));
        assertEquals(5, parser.progressOffsetToSeconds(30, "00:05"));
        assertEquals(65, parser.progressOffsetToSeconds(30, "01:05"));
        assertEquals(3723, parser.progressOffsetToSeconds(30, "01:02:03"));
        assertEquals(3723, parser.progressOffsetToSeconds(30, "01:02:03.500"));
        assertEquals(0, parser.progressOffsetToSeconds(30, null));
        assertEquals(0, parser.progressOffsetToSeconds(30, "soon"));
    }
}
