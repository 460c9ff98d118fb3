package com.elmelia.ads.lw.applovin;

public final class R {
    private R() {}

    public static final class id {
        private id() {}


        public static final int adContainer = 2131165212;
        public static final int adDescription=2131165213;
        public static final int adDetails = 2131165214;
        public static final int adIcon=2131165215;
        public static final int adRating=2131165216;
        public static final int adTitle=2131165217;


        public static final int applovin_media_image = 2131165224;
        public static final int applovin_media_replay_overlay = 2131165225;

        public static final int learn_more_image = 2131165299;
        public static final int learn_more_text = 2131165300;

        public static final int mediaView=2131165308;

        public static final int overlay_learn_more_layout = 2131165324;
        public static final int overlay_replay_image = 2131165325;
        public static final int overlay_replay_layout = 2131165326;
        public static final int replay_text = 2131165334;
    }

    public static final class layout {
        private layout() {}

        public static final int applovin_native_ad_view = 2131296284;
        public static final int applovin_native_media_view = 2131296285;
        public static final int customview_replay_overlay = 2131296297;
    }

    public static final class drawable {
        private drawable() {}

        public static final int applovin_card_learn_more = 2131099739;
        public static final int applovin_card_muted=2131099740;
        public static final int applovin_card_play = 2131099741;
        public static final int applovin_card_replay = 2131099742;
        public static final int applovin_card_unmuted = 2131099743;
        public static final int applovin_logo = 2131099747;
        public static final int applovin_star_sprite_0 = 2131099748;
        public static final int applovin_star_sprite_0_0 = 2131099749;
        public static final int applovin_star_sprite_0_5 = 2131099750;
        public static final int applovin_star_sprite_1_0 = 2131099751;
        public static final int applovin_star_sprite_1_5 = 2131099752;
        public static final int applovin_star_sprite_2_0 = 2131099753;
        public static final int applovin_star_sprite_2_5 = 2131099754;
        public static final int applovin_star_sprite_3_0 = 2131099755;
        public static final int applovin_star_sprite_3_5 = 2131099756;
        public static final int applovin_star_sprite_4_0 = 2131099757;
        public static final int applovin_star_sprite_4_5 = 2131099758;
        public static final int applovin_star_sprite_5_0 = 2131099759;
    }
}
