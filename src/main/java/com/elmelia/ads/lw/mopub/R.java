package com.elmelia.ads.lw.mopub;

public final class R {
    private R() {}

    public static final class layout {
        public static final int static_ad_list_item = 2131296321;
        public static final int video_ad_list_item = 2131296323;

        private layout() {}
    }

    public static final class id {
        public static final int native_image_layout = 2131165313;
        public static final int native_media_layout = 2131165314;
        public static final int native_outer_view = 2131165315;

        private id() {}
    }
}
