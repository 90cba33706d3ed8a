package com.velvovik.sdk.android;

public final class R {
    private R() {}
    public static final class attr {
        public static int bannerSize=0x7f04009e;
        private attr() {}
    }
    public static final class drawable {
        public static int cas_bg_panel=0x7f0801a7;
        public static int cas_file=0x7f0801ad;
        public static int cas_heart=0x7f0801ae;
        public static int cas_ip_bg_blue_gradient=0x7f0801af;
        public static int cas_ip_bg_card=0x7f0801b0;
        public static int cas_ip_cat=0x7f0801b1;
        public static int cas_ip_config=0x7f0801b2;
        public static int cas_ip_config_pause=0x7f0801b3;
        public static int cas_ip_ic_arrow_back=0x7f0801b4;
        public static int cas_ip_ic_arrow_right=0x7f0801b5;
        public static int cas_ip_ic_circle_close=0x7f0801b6;
        public static int cas_ip_ic_circle_green_check=0x7f0801b7;
        public static int cas_ip_ic_circle_orange_alert=0x7f0801b8;
        public static int cas_ip_ic_circle_red_error=0x7f0801b9;
        public static int cas_ip_ic_click=0x7f0801ba;
        public static int cas_logo_short=0x7f0801bb;
        public static int cas_megaphone=0x7f0801bc;
        public static int cas_protection_data=0x7f0801bd;
        public static int cas_rounded_button=0x7f0801be;
        public static int cas_rounded_button_black=0x7f0801bf;
        public static int cas_rounded_text_view_border=0x7f0801c0;
        private drawable() {}
    }
    public static final class id {
        public static int Adaptive=0x7f0a0001;
        public static int Leaderboard728x90=0x7f0a0009;
        public static int MediumRectangle300x250=0x7f0a000c;
        public static int SmartBanner=0x7f0a0017;
        public static int Standard320x50=0x7f0a0018;
        public static int cas_consent_accept=0x7f0a010a;
        public static int cas_consent_agrees=0x7f0a010b;
        public static int cas_consent_body=0x7f0a010c;
        public static int cas_consent_decline=0x7f0a010d;
        public static int cas_consent_logo=0x7f0a010e;
        public static int cas_container=0x7f0a010f;
        public static int cas_ip_back=0x7f0a0111;
        public static int cas_ip_background=0x7f0a0112;
        public static int cas_ip_check_integrated=0x7f0a0113;
        public static int cas_ip_close=0x7f0a0114;
        public static int cas_ip_container_header=0x7f0a0115;
        public static int cas_ip_content=0x7f0a0116;
        public static int cas_ip_displaying_test_ad=0x7f0a0117;
        public static int cas_ip_logo=0x7f0a0118;
        public static int cas_ip_main_title=0x7f0a0119;
        public static int cas_ip_nice_job=0x7f0a011a;
        public static int cas_ip_root=0x7f0a011b;
        public static int cas_native_ad_badge=0x7f0a011c;
        public static int cas_native_ad_choices=0x7f0a011d;
        public static int cas_native_advertiser=0x7f0a011e;
        public static int cas_native_body=0x7f0a011f;
        public static int cas_native_body_divider=0x7f0a0120;
        public static int cas_native_cancel=0x7f0a0121;
        public static int cas_native_cta=0x7f0a0122;
        public static int cas_native_headline=0x7f0a0123;
        public static int cas_native_icon=0x7f0a0124;
        public static int cas_native_icon_and_text_layout=0x7f0a0125;
        public static int cas_native_media_content=0x7f0a0126;
        public static int cas_native_price=0x7f0a0127;
        public static int cas_native_rating=0x7f0a0128;
        public static int cas_native_reviews=0x7f0a0129;
        public static int cas_native_store=0x7f0a012a;
        public static int container=0x7f0a015d;
        public static int coordinator=0x7f0a0167;
        public static int touch_outside=0x7f0a058a;
        private id() {}
    }
    public static final class layout {
        public static int cas_consent_layout=0x7f0d00cb;
        public static int cas_design_bottom_sheet_dialog=0x7f0d00cc;
        public static int cas_ip_activity=0x7f0d00d0;
        public static int cas_ip_fragment_main=0x7f0d00d1;
        public static int cas_native_ad_banner_view=0x7f0d00d2;
        public static int cas_native_ad_info_line=0x7f0d00d3;
        public static int cas_native_ad_mrec_view=0x7f0d00d4;
        public static int cas_native_ad_small_view=0x7f0d00d5;
        public static int cas_powered_mark=0x7f0d00d6;
        public static int csa_last_page_ad_activity=0x7f0d00da;
        private layout() {}
    }
    public static final class raw {
        public static int cas_keep=0x7f120003;
        private raw() {}
    }
    public static final class string {
        public static int cas_ad_close_btn=0x7f1300a5;
        public static int cas_ad_open_btn=0x7f1300a6;
        public static int cas_consent_accept=0x7f1300a7;
        public static int cas_consent_agree_title=0x7f1300a8;
        public static int cas_consent_decline=0x7f1300a9;
        public static int cas_consent_decline_description=0x7f1300aa;
        public static int cas_consent_do_not_sell=0x7f1300ab;
        public static int cas_consent_headline=0x7f1300ac;
        private string() {}
    }
    public static final class style {
        public static int VelvoVikDivider=0x7f14014a;
        public static int com_velvovik_Dialog=0x7f140519;
        public static int com_velvovik_Borderless=0x7f140517;
        public static int com_velvovik_ButtonBar=0x7f140518;
        public static int com_velvovik_DialogWindowTitle=0x7f14051a;
        public static int com_velvovik_DialogWindowTitleBackground=0x7f14051b;
        public static int com_velvovik_nativeAds_AutoScrollingTextView=0x7f14051c;
        public static int com_velvovik_nativeAds_AutoScrollingTextView_Title=0x7f14051d;
        private style() {}
    }
    public static final class styleable {
        /** Attributes that can be used with a CASBannerView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CASBannerView_bannerSize com.velvovik.sdk.android:bannerSize}</code></td><td></td></tr>
           </table>
           @see #CASBannerView_bannerSize
         */
        public static int[] CASBannerView = {
            0x7f04009e
        };
        /**
          <p>This symbol is the offset where the {@link com.velvovik.sdk.android.R.attr#bannerSize}
          attribute's value can be found in the {@link #CASBannerView} array.

          @attr name com.velvovik.sdk.android:bannerSize
        */
        public static int CASBannerView_bannerSize;
        private styleable() {}
    }
}
