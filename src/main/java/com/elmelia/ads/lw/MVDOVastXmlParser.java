/*
 * Parses a VAST XML string into fields that describe one video ad and can be passed on as a
 * Parcelable. The listener constructor runs parseVast at once. It walks VAST, Ad, InLine or
 * Wrapper, Creatives, Creative and Linear down to tracking events, media files and click URLs, and
 * walks Extensions for templates, skip time, price, priority and Moat data. Each level is a pull
 * loop that hands a child element to the next method or to skip. Every result lands in instance
 * fields, so the getters are meaningful only after construction. writeToParcel and the Parcel
 * constructor copy those fields in one fixed order.
 */
package com.elmelia.ads.lw;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parsing results and accessors share these fields; an instance comes either from the XML
 * constructor or from the Parcel constructor.
 */
class MVDOVastXmlParser implements Parcelable {
    /**
     * Priority and price stay -1 unless an Extension carries a PriorityLevel or Price element, so
     * -1 marks a missing value.
     */
    private int priority = -1;
    private float price = -1;
    private String clickTrackingUrl;
    private String clickThroughUrl;
    /**
     * Set from the Linear skipoffset attribute (empty when absent or blank) and overwritten by an
     * Extensions SkipAfterSeconds element, whichever is parsed last.
     */
    private String skipOffset;
    private String duration;
    private String templatesData;
    private String bluekaiScript;

    private String moatPartnerCode;
    private String moatOnOff;
    private String advertiser;
    private String campaign;
    private String lineItem;
    private String creative;
    private String siteApp;
    private String placement;

    /**
     * Impression URLs from InLine and Wrapper elements accumulate here in document order,
     * including empty strings for elements without text.
     */
    private List<String> impressionUrls = new ArrayList<String>(20);
    private List<Tracking> trackingEvents = new ArrayList<Tracking>(20);
    /**
     * Parsing adds only non-empty MediaFile URLs whose type is video/mp4.
     */
    private List<String> mediaFileUrls = new ArrayList<String>(2);
    /**
     * Filled only through addWrapperUrl; parsing a VASTAdTagURI does not add to it.
     */
    private List<String> wrapperUrls = new ArrayList<String>();
    /**
     * Receives VASTAdTagURI values; it is not written to a parcel, so an unparcelled copy has no
     * listener.
     */
    private WrapperListener listener;
    private boolean isWrapper;
    /**
     * Set when a MediaFile has apiFramework VPAID and type application/javascript; neither this
     * nor label is written to a parcel, so copies read back have the defaults.
     */
    boolean hasVpaid;
    String label;

    int getPriority() {
        return priority;
    }

    public float getPrice() {
        return price;
    }

    String getSkipOffset() {
        return skipOffset;
    }

    String getTemplatesData() {
        return templatesData;
    }

    String getBluekaiScript() {
        return bluekaiScript;
    }

    /**
     * Returns the field itself, so a caller's changes alter this object's state.
     */
    List<String> getImpressionUrls() {
        return impressionUrls;
    }

    /**
     * Only the first entry counts: if it is empty the result is null even when later entries are
     * not.
     */
    String getFirstMediaFileUrl() {
        return firstNonEmpty(mediaFileUrls);
    }

    void addMediaFile(String url) {
        mediaFileUrls.add(url);
    }

    void addWrapperUrl(String url) {
        wrapperUrls.add(url);
    }

    /**
     * Returns the live list, as getImpressionUrls does.
     */
    List<Tracking> getTrackingEvents() {
        return trackingEvents;
    }

    void setSkipOffset(String skipOffset) {
        this.skipOffset = skipOffset;
    }

    /**
     * Any exception during conversion is logged and gives 0, as does a null or empty offset, so
     * callers cannot tell a zero offset from a bad one.
     */
    int progressOffsetToSeconds(int duration, String offset) {
        try {
            if (!TextUtils.isEmpty(offset)) {
                offset = offset.trim();
                return convertOffsetToSeconds(duration, offset);
            }
        } catch (Exception e) {
            ElmeliaLogger.e("MVDOVastXmlParser", "Exception convertProgressOffsetToSeconds : " + e);
        }
        return 0;
    }

    /**
     * Three forms are accepted. A percentage is taken of the duration in integer arithmetic, so
     * 25% of 30 is 30 * 25 / 100 = 7. A colon form is read as seconds, minutes:seconds or
     * hours:minutes:seconds with fractional seconds truncated, so "01:30.5" gives 60 + 30 = 90.
     * Any other text must be a plain integer count of seconds. A percentage with nothing before
     * the sign, or a colon form with more than three parts, gives 0.
     */
    private int convertOffsetToSeconds(int duration, String offset) {
        if (offset.contains("%")) {
            String[] split = offset.split("%");
            if (!TextUtils.isEmpty(split[0])) {
                int d = Integer.parseInt(split[0]);
                return duration * d / 100;
            }
        } else if (offset.contains(":")) {
            String[] split = offset.split(":");
            if (split.length == 1) {
                return Integer.parseInt(split[0]);
            } else if (split.length == 2) {
                int m = Integer.parseInt(split[0]);
                int s = (int) Double.parseDouble(split[1]);
                return m * 60 + s;
            } else if (split.length == 3) {
                // "01:02:03" gives 3600 + 120 + 3 = 3723 seconds, and so does "01:02:03.500": the
                // milliseconds are dropped.
                int h = Integer.parseInt(split[0]);
                int m = Integer.parseInt(split[1]);
                int s = (int) Double.parseDouble(split[2]);
                return h * 60 * 60 + m * 60 + s;
            }
        } else {
            return Integer.parseInt(offset);
        }
        return 0;
    }

    boolean isWrapper() {
        return isWrapper;
    }

    /**
     * Falls back to the last wrapper URL only when no ClickThrough was parsed; an empty
     * ClickThrough text is kept as it is and blocks the fallback.
     */
    String getVideoClickUrl() {
        String videoClickUrl = clickThroughUrl;
        if (videoClickUrl == null && wrapperUrls != null && !wrapperUrls.isEmpty()) {
            // There is no clickthrough url but there is a wrapper url. Use
            // the wrapper url and hope for the best.
            videoClickUrl = wrapperUrls.get(wrapperUrls.size() - 1);
        }
        return videoClickUrl;
    }

    private String firstNonEmpty(List<String> urls) {
        if (urls == null || urls.size() == 0 || TextUtils.isEmpty(urls.get(0))) {
            return null;
        }
        return urls.get(0);
    }

    /**
     * Dispatches the Ad's InLine and Wrapper children. isWrapper is set before parseWrapper runs,
     * so it is already true if that parsing throws.
     */
    private void parseAd(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Ad");

        // Each pull loop here and below calls next() until it meets an END_TAG. Every child
        // handler must therefore leave the parser on that child's own end tag, or that tag would
        // be taken as the end of the parent.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("InLine")) {
                ElmeliaLogger.i("MVDOVastXmlParser", "VAST file contains inline ad information.");
                parseInLine(parser);
            }

            //if vast response includes wrapper
            if (name.equals("Wrapper")) {
                ElmeliaLogger.i("MVDOVastXmlParser", "VAST file contains wrapped ad information.");
                isWrapper = true;
                parseWrapper(parser);
            }
        }
    }

    /**
     * Collects impressions, creatives and extensions of an inline ad; unknown children go to skip
     * so their nested elements are not read as siblings.
     */
    private void parseInLine(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "InLine");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("Impression")) {
                parser.require(XmlPullParser.START_TAG, null, "Impression");
                String impressionUrl = readText(parser);
                impressionUrls.add(impressionUrl);
                parser.require(XmlPullParser.END_TAG, null, "Impression");
                LVDOAdUtil.log("MVDOVastXmlParser", "Impression tracker url: " + impressionUrls);
            } else if (name != null && name.equals("Creatives")) {
                parseCreatives(parser);
            } else if (name != null && name.equals("Extensions")) {
                ElmeliaLogger.d("MVDOVastXmlParser", "inside VAST_EXTENSIONS_TAG");
                parseExtensions(parser);
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Same as parseInLine plus VASTAdTagURI. Both write into the same fields: impressions from
     * both add to one list, while single-value fields keep the last value read.
     */
    private void parseWrapper(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Wrapper");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("Impression")) {
                parser.require(XmlPullParser.START_TAG, null, "Impression");
                String impressionUrl = readText(parser);
                impressionUrls.add(impressionUrl);
                parser.require(XmlPullParser.END_TAG, null, "Impression");
                LVDOAdUtil.log("MVDOVastXmlParser", "Impression tracker url: " + impressionUrls);
            }else if (name != null && name.equals("Creatives")) {
                parseCreatives(parser);
            } else if (name != null && name.equals("Extensions")) {
                ElmeliaLogger.d("MVDOVastXmlParser", "inside VAST_EXTENSIONS_TAG");
                parseExtensions(parser);
            } else if (name != null && name.equals("VASTAdTagURI")) {
                parseVastAdTagUri(parser);
            } else {
                skip(parser);
            }
        }
    }

    /**
     * The listener is called synchronously while the constructor is still parsing, so fields from
     * elements after this tag are not yet filled when it runs. Without a listener the URL is only
     * logged and dropped.
     */
    private void parseVastAdTagUri(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "VASTAdTagURI");
        String url = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "VASTAdTagURI");
        if (listener != null) {
            listener.onVastAdTagUri(url);
        } else {
            ElmeliaLogger.e("MVDOVastXmlParser", "No listener set for wrapped VAST xml.");
        }
    }

    private void parseCreatives(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Creatives");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("Creative")) {
                parseCreative(parser);
            } else {
                skip(parser);
            }
        }
    }

    private void parseCreative(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Creative");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("Linear")) {
                // The attribute must be read here, before parseLinear advances the parser, because
                // attributes belong to the current start tag.
                String skipOff = parser.getAttributeValue(null, "skipoffset");
                if (skipOff != null && skipOff.trim().length() > 0) {
                    skipOffset = skipOff;
                } else {
                    skipOffset = "";
                }
                parseLinear(parser);
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Duration is kept as raw text, and a later Duration element replaces an earlier one.
     */
    private void parseLinear(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Linear");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("Duration")) {
                parser.require(XmlPullParser.START_TAG, null, "Duration");
                duration = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "Duration");
                LVDOAdUtil.log("MVDOVastXmlParser", "Video duration: " + duration);
            } else if (name != null && name.equals("TrackingEvents")) {
                parseTrackingEvents(parser);
            } else if (name != null && name.equals("MediaFiles")) {
                parseMediaFiles(parser);
            } else if (name != null && name.equals("VideoClicks")) {
                parseVideoClicks(parser);
            } else {
                skip(parser);
            }
        }
    }


    private void parseTrackingEvents(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "TrackingEvents");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("Tracking")) {
                // Attributes are read before readText moves past the start tag. The offset is
                // looked up only for progress events; other events get an empty offset, and a
                // progress event without the attribute gets null.
                String eventType = parser.getAttributeValue(null, "event");
                String offset = "";
                if (eventType != null && "progress".equals(eventType)) {
                    offset = parser.getAttributeValue(null, "offset");
                }
                parser.require(XmlPullParser.START_TAG, null, "Tracking");
                String value = readText(parser);
                Tracking trackingEvent = new Tracking(eventType, value, offset);
                trackingEvents.add(trackingEvent);
                parser.require(XmlPullParser.END_TAG, null, "Tracking");
            } else {
                skip(parser);
            }
        }

        ElmeliaLogger.d("TAG", "TRACKING SIZE : " + trackingEvents.size());
    }

    private void parseMediaFiles(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "MediaFiles");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name != null && name.equals("MediaFile")) {
                // Both attributes are read while the parser still sits on the MediaFile start tag.
                String mediaType = parser.getAttributeValue(null, "type");

                String apiFramework = parser.getAttributeValue(null, "apiFramework");

                parser.require(XmlPullParser.START_TAG, null, "MediaFile");

                String mediaUrl = readText(parser);
                // A file is kept only if its text is non-empty and its type is video/mp4 in any
                // letter case; other types are logged but not stored.
                if (!"".equals(mediaUrl)) {
                    if (mediaType != null && "video/mp4".equalsIgnoreCase(mediaType)) {
                        mediaFileUrls.add(mediaUrl);
                    }
                }

                // The VPAID check is case-sensitive on both attributes and ignores the URL, so a
                // VPAID file sets hasVpaid without entering mediaFileUrls.
                if (apiFramework != null && apiFramework.equals("VPAID")) {
                    if ("application/javascript".equals(mediaType)) {
                        hasVpaid = true;
                    }
                }

                parser.require(XmlPullParser.END_TAG, null, "MediaFile");
                ElmeliaLogger.i("MVDOVastXmlParser", "Media File url: " + mediaUrl);
            } else {
                skip(parser);
            }
        }
    }

    private void parseVideoClicks(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "VideoClicks");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Each ClickThrough or ClickTracking element overwrites its field, so only the last of
            // each survives.
            if (name != null && name.equals("ClickThrough")) {
                parser.require(XmlPullParser.START_TAG, null, "ClickThrough");
                clickThroughUrl = readText(parser);
                LVDOAdUtil.log("MVDOVastXmlParser", "Video click through url: " + clickThroughUrl);
                parser.require(XmlPullParser.END_TAG, null, "ClickThrough");
            } else if (name != null && name.equals("ClickTracking")) {
                parser.require(XmlPullParser.START_TAG, null, "ClickTracking");
                clickTrackingUrl = readText(parser);
                LVDOAdUtil.log("MVDOVastXmlParser", "Video click tracking url: " + clickTrackingUrl);
                parser.require(XmlPullParser.END_TAG, null, "ClickTracking");
            } else {
                skip(parser);
            }
        }
    }

    private void parseExtensions(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Extensions");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            ElmeliaLogger.i("MVDOVastXmlParser", "vast extensions tag names : " + name);

            if (name != null && name.equals("Templates")) {
                parser.require(XmlPullParser.START_TAG, null, "Templates");
                templatesData = readText(parser);
                ElmeliaLogger.i("MVDOVastXmlParser", "templatesData: " + templatesData);
                parser.require(XmlPullParser.END_TAG, null, "Templates");
            } else if (name != null && name.equals("BluekaiTag")) {
                parser.require(XmlPullParser.START_TAG, null, "BluekaiTag");
                bluekaiScript = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "BluekaiTag");
                ElmeliaLogger.i("MVDOVastXmlParser", "bluekai script: " + bluekaiScript);
            } else if (name != null && name.equals("SkipAfterSeconds")) {
                parser.require(XmlPullParser.START_TAG, null, "SkipAfterSeconds");
                skipOffset = readText(parser);

                // One or two characters are padded into hh:mm:ss form, so "5" becomes "00:00:05"
                // and "15" becomes "00:00:15"; longer text is kept unchanged.
                if (skipOffset.length() == 1) {
                    skipOffset = "00:00:0" + skipOffset;
                } else if (skipOffset.length() == 2) {
                    skipOffset = "00:00:" + skipOffset;
                }

                parser.require(XmlPullParser.END_TAG, null, "SkipAfterSeconds");
            } else if (name != null && name.equals("Moat")) {
                parseMoat(parser);
            } else if (name != null && name.equals("Extension")) {
                parseExtension(parser);
            } else {
                skip(parser);
            }
        }
    }

    private void parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Extension");

        String name = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            name = parser.getName();

            ElmeliaLogger.d("MVDOVastXmlParser", "TAG NAME IN EXTENSION : " + name);
            if (name != null && name.equals("Price")) {

                parser.require(XmlPullParser.START_TAG, null, "Price");
                String value = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "Price");
                // Text that is not a number throws NumberFormatException. Nothing in this class
                // catches it, so it leaves the constructor.
                price = Float.parseFloat(value);
                Log.d("MVDOVastXmlParser", "Price Tag Value : " + price);
            } else if (name != null && name.equals("PriorityLevel")) {
                parser.require(XmlPullParser.START_TAG, null, "PriorityLevel");
                String tagValue = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "PriorityLevel");
                // Same rule as Price: non-numeric text throws NumberFormatException out of the
                // constructor.
                priority = Integer.parseInt(tagValue);
                ElmeliaLogger.d("MVDOVastXmlParser", "Priority Tag Value : " + priority);
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Each recognised child overwrites its field with trimmed text, so a repeated element keeps
     * its last value.
     */
    private void parseMoat(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Moat");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("MoatOnOff")) {
                parser.require(XmlPullParser.START_TAG, null, "MoatOnOff");
                moatOnOff = readText(parser);
                ElmeliaLogger.i("MVDOVastXmlParser", "moatOnOffTag: " + moatOnOff);
                parser.require(XmlPullParser.END_TAG, null, "MoatOnOff");
            } else if (name != null && name.equals("MoatPartnerCode")) {
                parser.require(XmlPullParser.START_TAG, null, "MoatPartnerCode");
                moatPartnerCode = readText(parser);
                ElmeliaLogger.i("MVDOVastXmlParser", "moatPartnerCodeTag: " + moatPartnerCode);
                parser.require(XmlPullParser.END_TAG, null, "MoatPartnerCode");
            } else if (name != null && name.equals("Advertiser")) {
                parser.require(XmlPullParser.START_TAG, null, "Advertiser");
                advertiser = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "Advertiser");
                ElmeliaLogger.i("MVDOVastXmlParser", "advertiserTag: " + advertiser);
            } else if (name != null && name.equals("Campaign")) {
                parser.require(XmlPullParser.START_TAG, null, "Campaign");
                campaign = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "Campaign");
                ElmeliaLogger.i("MVDOVastXmlParser", "campaignTag: " + campaign);
            } else if (name != null && name.equals("LineItem")) {
                parser.require(XmlPullParser.START_TAG, null, "LineItem");
                lineItem = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "LineItem");
                ElmeliaLogger.i("MVDOVastXmlParser", "lineItemTag: " + lineItem);
            } else if (name != null && name.equals("Creative")) {
                parser.require(XmlPullParser.START_TAG, null, "Creative");
                creative = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "Creative");
                ElmeliaLogger.i("MVDOVastXmlParser", "creativeTag: " + creative);
            } else if (name != null && name.equals("SiteApp")) {
                parser.require(XmlPullParser.START_TAG, null, "SiteApp");
                siteApp = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "SiteApp");
                ElmeliaLogger.i("MVDOVastXmlParser", "siteAppTag: " + siteApp);
            } else if (name != null && name.equals("Placement")) {
                parser.require(XmlPullParser.START_TAG, null, "Placement");
                placement = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "Placement");
                ElmeliaLogger.i("MVDOVastXmlParser", "placementTag: " + placement);
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Expects the parser on a start tag. If the next event is text, that text is taken and nextTag
     * moves onto the end tag. For an empty element, next() already lands on the end tag and "" is
     * returned. Either way the parser ends on the element's end tag, which each caller's require
     * checks. If a nested element follows the text, nextTag stops on its start tag and the
     * caller's END_TAG require throws.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String value = "";
        if (parser.next() == XmlPullParser.TEXT) {
            value = parser.getText();
            parser.nextTag();
        } else {
            ElmeliaLogger.w("MVDOVastXmlParser", "No text: " + parser.getName());
        }
        return value.trim();
    }


    /**
     * Consumes the current element and everything inside it by counting depth, leaving the parser
     * on its end tag. For <a><b/></a>, depth goes 1, 2, 1, 0. Calling it when the parser is not on
     * a start tag throws IllegalStateException.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the Parcel constructor exactly; a new field has to go into
     * the same slot on both sides.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(priority);
        out.writeFloat(price);
        out.writeString(clickThroughUrl);
        out.writeString(clickTrackingUrl);
        out.writeString(skipOffset);
        out.writeString(duration);
        out.writeString(templatesData);
        out.writeString(bluekaiScript);

        out.writeString(moatOnOff);
        out.writeString(moatPartnerCode);
        out.writeString(advertiser);
        out.writeString(campaign);
        out.writeString(lineItem);
        out.writeString(creative);
        out.writeString(siteApp);
        out.writeString(placement);

        // Lists are written as object arrays, and the Parcel constructor reads them back as lists
        // with readArrayList in the same slots.
        out.writeArray(mediaFileUrls.toArray());
        out.writeArray(impressionUrls.toArray());
        out.writeParcelableArray(toParcelableArray(), 0);

        out.writeByte((byte) (isWrapper ? 1 : 0));

        out.writeArray(wrapperUrls.toArray());
    }

    /**
     * trackingEvents still holds its empty initial list here, so events read from the parcel are
     * appended to it; the other lists are replaced by the ones read.
     */
    MVDOVastXmlParser(Parcel in) {
        priority = in.readInt();
        price = in.readFloat();
        clickThroughUrl = in.readString();
        clickTrackingUrl = in.readString();
        skipOffset = in.readString();
        duration = in.readString();
        templatesData = in.readString();
        bluekaiScript = in.readString();

        moatOnOff = in.readString();
        moatPartnerCode = in.readString();
        advertiser = in.readString();
        campaign = in.readString();
        lineItem = in.readString();
        creative = in.readString();
        siteApp = in.readString();
        placement = in.readString();

        mediaFileUrls = in.readArrayList(String.class.getClassLoader());
        impressionUrls = in.readArrayList(String.class.getClassLoader());

        Parcelable[] parcelables = in.readParcelableArray(Tracking.class.getClassLoader());
        if (parcelables != null && parcelables.length > 0) {
            for (int i = 0; i < parcelables.length; i++) {
                trackingEvents.add((Tracking) parcelables[i]);
            }
        }

        // Mirrors the single byte written for isWrapper: 1 means true and anything else false.
        isWrapper = in.readByte() == 1;
        wrapperUrls = in.readArrayList(String.class.getClassLoader());
    }

    /**
     * Copies the tracking events into an array so writeParcelableArray can write each through its
     * own Parcelable code.
     */
    private Parcelable[] toParcelableArray() {
        Parcelable[] parcelables = new Parcelable[trackingEvents.size()];
        for (int i = 0; i < trackingEvents.size(); i++) {
            parcelables[i] = trackingEvents.get(i);
        }
        return parcelables;
    }

    /**
     * Required by the Parcelable contract so Parcel can rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MVDOVastXmlParser> CREATOR
            = new Parcelable.Creator<MVDOVastXmlParser>() {
        public MVDOVastXmlParser createFromParcel(Parcel in) {
            return new MVDOVastXmlParser(in);
        }

        public MVDOVastXmlParser[] newArray(int size) {
            return new MVDOVastXmlParser[size];
        }
    };

    /**
     * The listener is stored before parsing because parseVastAdTagUri may call it before
     * construction finishes. Malformed XML or a root other than VAST throws XmlPullParserException
     * out of the constructor.
     */
    MVDOVastXmlParser(WrapperListener listener, String vastXml) throws XmlPullParserException, IOException {
        this.listener = listener;
        parseVast(vastXml);
    }

    interface WrapperListener {
        void onVastAdTagUri(String vastAdTagUrl);
    }

    /**
     * Scans in parse order and returns a fresh list, which is empty when no event matches.
     */
    List<String> getTrackingUrls(int eventType) {
        Iterator<Tracking> itr = trackingEvents.iterator();
        List<String> trackingEventUrls = new ArrayList<String>();
        while (itr.hasNext()) {
            Tracking eventObj = itr.next();
            if (eventObj.getEventType() == eventType) {
                trackingEventUrls.add(eventObj.getUrl());
            }
        }
        return trackingEventUrls;
    }

    /**
     * Holds at most one URL, since each ClickTracking element overwrites the field.
     */
    List<String> getClickTrackingUrls() {
        List<String> clickTrackingUrls = new ArrayList<String>();
        if (clickTrackingUrl != null) {
            clickTrackingUrls.add(clickTrackingUrl);
        }
        return clickTrackingUrls;
    }

    private void parseVast(String vastXml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing off, element names are compared exactly as written, including
        // any prefix.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(vastXml));
        // nextTag skips leading whitespace to the root element; require then rejects any root
        // other than VAST.
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "VAST");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("Ad")) {
                parseAd(parser);
            }
        }
    }
}
