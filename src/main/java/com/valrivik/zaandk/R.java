package com.valrivik.zaandk;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int adblock = 2131230853;
        public static int add = 2131230854;
        public static int add_folder = 2131230855;
        public static int arrow = 2131230990;
        public static int arrow_back = 2131230991;
        public static int arrow_down = 2131230992;
        public static int arrow_up = 2131230993;
        public static int baseline_arrow = 2131230996;
        public static int baseline_download = 2131230997;
        public static int baseline_home_24 = 2131230998;
        public static int baseline_info_24 = 2131230999;
        public static int baseline_menu = 2131231000;
        public static int blackgradient = 2131231128;
        public static int bottom_sheet_dialog_background = 2131231129;
        public static int cancel_folder = 2131231141;
        public static int close = 2131231180;
        public static int divider_socials = 2131231218;
        public static int download = 2131231219;
        public static int facebook = 2131231324;
        public static int folder = 2131231325;
        public static int fp_file = 2131231327;
        public static int fp_folder = 2131231328;
        public static int fp_ic_action_add = 2131231329;
        public static int fp_ic_action_back = 2131231330;
        public static int fp_ic_action_cancel = 2131231331;
        public static int fp_ic_action_up = 2131231332;
        public static int fp_outline_black_1dp = 2131231333;
        public static int hitv = 2131231336;
        public static int home = 2131231337;
        public static int ic_action_fullscreen = 2131231367;
        public static int ic_action_mute = 2131231368;
        public static int ic_action_volume_up = 2131231369;
        public static int ic_chevron_left = 2131231378;
        public static int ic_chevron_right = 2131231379;
        public static int ic_fullscreen = 2131231382;
        public static int ic_fullscreen_exit = 2131231383;
        public static int ic_launcher_background = 2131231385;
        public static int ic_launcher_foreground = 2131231386;
        public static int ic_lock = 2131231387;
        public static int ic_lock_open = 2131231388;
        public static int instagram = 2131231410;
        public static int main_logo = 2131231422;
        public static int messenger = 2131231587;
        public static int online = 2131231737;
        public static int oppen = 2131231738;
        public static int outline_privacy = 2131231739;
        public static int outline_share_24 = 2131231740;
        public static int pause_btn = 2131231742;
        public static int play = 2131231743;
        public static int play_btn_big = 2131231744;
        public static int redambient = 2131231749;
        public static int redbar = 2131231750;
        public static int remove = 2131231751;
        public static int rounded_corner_background = 2131231752;
        public static int rounded_search_bg = 2131231753;
        public static int search = 2131231754;
        public static int search_black = 2131231755;
        public static int select_folder = 2131231756;
        public static int settings_ic = 2131231757;
        public static int share = 2131231758;
        public static int slayer = 2131231759;
        public static int splash_background = 2131231760;
        public static int star = 2131231761;
        public static int star_sv = 2131231762;
        public static int telegram = 2131231763;
        public static int text_border = 2131231765;
        public static int up_folder = 2131231865;
        public static int x = 2131231869;
        public static int baseline_arabic = 2131231870;
        public static int baseline_movie_filter_24 = 2131231871;
        public static int ic_football = 2131231872;
        public static int one_piece_1 = 2131231873;

        private drawable() {
        }
    }

    public static final class layout {
        public static int activity_adguard = 2131558428;
        public static int activity_anime_download = 2131558429;
        public static int activity_anime_video = 2131558430;
        public static int activity_download = 2131558432;
        public static int activity_download_test = 2131558433;
        public static int activity_external_player = 2131558434;
        public static int activity_external_video = 2131558435;
        public static int activity_fetch = 2131558436;
        public static int activity_fourth_server = 2131558437;
        public static int activity_main = 2131558438;
        public static int activity_main_video = 2131558439;
        public static int activity_movie_poster = 2131558440;
        public static int activity_my_list = 2131558441;
        public static int activity_private_dnswarning = 2131558442;
        public static int activity_search = 2131558443;
        public static int activity_splash = 2131558444;
        public static int activity_third_server = 2131558445;
        public static int activity_vid_src = 2131558446;
        public static int activity_video = 2131558447;
        public static int activity_video_player = 2131558448;
        public static int activity_watch = 2131558449;
        public static int bottom_loading = 2131558599;
        public static int bottom_sheet = 2131558600;
        public static int content_item = 2131558616;
        public static int dialogui = 2131558645;
        public static int download_bottom_sheet = 2131558646;
        public static int download_not_found = 2131558647;
        public static int download_server_layout = 2131558648;
        public static int drawer_content = 2131558649;
        public static int episode_bottom_sheet = 2131558650;
        public static int episode_item = 2131558651;
        public static int exo_playback_control_view = 2131558654;
        public static int featured_item = 2131558673;
        public static int fp_filerow = 2131558674;
        public static int fp_main_layout = 2131558675;
        public static int fullscreen_view = 2131558676;
        public static int layout_child = 2131558694;
        public static int layout_parent = 2131558695;
        public static int next_layout = 2131558837;
        public static int notification_dialog = 2131558840;
        public static int prev_layout = 2131558874;
        public static int row_linear_layout = 2131558876;
        public static int seasonsdialog = 2131558877;
        public static int stream_not_found = 2131558881;
        public static int update_dialog = 2131558884;
        public static int watch_server_layout = 2131558885;
        public static int activity_cima_search = 2131558886;
        public static int activity_cima_video_server = 2131558887;
        public static int activity_cima_watch = 2131558888;
        public static int activity_external_cima_player = 2131558889;
        public static int activity_football_matches = 2131558890;
        public static int activity_wecima = 2131558891;
        public static int brave_install_popup = 2131558892;
        public static int cima_bottom_sheet = 2131558893;
        public static int custom_popup = 2131558894;
        public static int download_link_item = 2131558895;
        public static int download_selection_popup = 2131558896;
        public static int item_football_match = 2131558897;
        public static int item_tv_channel = 2131558898;
        public static int loading_dialog = 2131558899;
        public static int quality_section = 2131558900;

        private layout() {
        }
    }

    public static final class color {
        public static int black = 2131099716;
        public static int bufferedColor = 2131099727;
        public static int colorAccent = 2131099736;
        public static int colorPrimary = 2131099737;
        public static int colorPrimaryDark = 2131099738;
        public static int goldColor = 2131099827;
        public static int greyDark = 2131099828;
        public static int greyText = 2131099829;
        public static int mainColor = 2131100289;
        public static int playedColor = 2131100601;
        public static int progressBarColor = 2131100612;
        public static int scrubberColor = 2131100615;
        public static int secondaryColor = 2131100616;
        public static int unplayedColor = 2131100644;
        public static int white = 2131100645;

        private color() {
        }
    }

    public static final class id {
        public static int adContainer = 2131361877;
        public static int adContainer1 = 2131361878;
        public static int addToListBtn = 2131361894;
        public static int appIcon = 2131361958;
        public static int arrow = 2131361980;
        public static int backbtn = 2131361987;
        public static int bannerLayout = 2131361990;
        public static int bottomLoading = 2131362016;
        public static int bottom_progress = 2131362017;
        public static int btnFullScreen = 2131362027;
        public static int btnMute = 2131362028;
        public static int btn_next = 2131362038;
        public static int btn_previous = 2131362039;
        public static int buttonsContainer = 2131362050;
        public static int carousel = 2131362056;
        public static int cate_container_10 = 2131362091;
        public static int cate_container_11 = 2131362092;
        public static int cate_container_12 = 2131362093;
        public static int cate_container_5 = 2131362094;
        public static int cate_container_9 = 2131362095;
        public static int cate_rv_10 = 2131362096;
        public static int cate_rv_11 = 2131362097;
        public static int cate_rv_12 = 2131362098;
        public static int cate_rv_5 = 2131362099;
        public static int cate_rv_9 = 2131362100;
        public static int closeSeasons = 2131362131;
        public static int confirmServer = 2131362137;
        public static int contact_btn = 2131362140;
        public static int content_poster = 2131362146;
        public static int continue_rv = 2131362148;
        public static int continue_watching = 2131362149;
        public static int customNative = 2131362157;
        public static int dgtextview = 2131362175;
        public static int dismiss_fail = 2131362184;
        public static int downloadBtn = 2131362205;
        public static int downloadIcon = 2131362206;
        public static int download_ep_btn = 2131362207;
        public static int drawerExitButton = 2131362221;
        public static int drawerIcon = 2131362222;
        public static int drawer_content = 2131362223;
        public static int drawer_layout = 2131362224;
        public static int editTextSearch = 2131362232;
        public static int emptyListOverlay = 2131362241;
        public static int episodeName = 2131362250;
        public static int episode_title = 2131362251;
        public static int episodesRV = 2131362252;
        public static int episodes_container = 2131362253;
        public static int facebookbtn = 2131362333;
        public static int featured_tab_layout = 2131362337;
        public static int fp_btn_new = 2131362366;
        public static int fp_btn_select = 2131362367;
        public static int fp_buttonsLayout = 2131362368;
        public static int fp_iv_icon = 2131362369;
        public static int fp_listView = 2131362370;
        public static int fp_tv_location = 2131362371;
        public static int fp_tv_name = 2131362372;
        public static int fp_tv_title = 2131362373;
        public static int fullscreen_btn = 2131362376;
        public static int fullscreen_button = 2131362377;
        public static int genreContainer = 2131362379;
        public static int header = 2131362390;
        public static int headerX = 2131362391;
        public static int home_btn = 2131362398;
        public static int imageView = 2131362463;
        public static int in_watch_tab_lauout = 2131362471;
        public static int initialCate = 2131362476;
        public static int instagrambtn = 2131362477;
        public static int load_more_button = 2131362629;
        public static int lock_button = 2131362634;
        public static int logo = 2131362635;
        public static int main = 2131362638;
        public static int moreAnimeMovies = 2131362865;
        public static int moreAnimeSeries = 2131362866;
        public static int moreLatestAnime = 2131362867;
        public static int morePopularAnime = 2131362868;
        public static int moreTrendingAnime = 2131362869;
        public static int movieName = 2131362871;
        public static int moviePoster = 2131362872;
        public static int movieQuality = 2131362873;
        public static int movieStory = 2131362874;
        public static int mywebview = 2131362904;
        public static int native1 = 2131362905;
        public static int nativeContainer = 2131362906;
        public static int nav_pages = 2131362914;
        public static int nestedScrollView = 2131362923;
        public static int not_found = 2131362934;
        public static int not_found_message = 2131362935;
        public static int not_found_sub = 2131362936;
        public static int notificaiton_close = 2131362937;
        public static int notificationTitle = 2131362938;
        public static int notification_desc = 2131362940;
        public static int pageHeader = 2131362972;
        public static int pageTitle = 2131362973;
        public static int player_view = 2131362986;
        public static int privacy_btn = 2131362998;
        public static int processLoading = 2131363003;
        public static int progressBar = 2131363004;
        public static int recycler_view = 2131363016;
        public static int related_rv = 2131363017;
        public static int releaseYear = 2131363018;
        public static int removeAll = 2131363019;
        public static int request_btn = 2131363030;
        public static int rootView = 2131363043;
        public static int scaledBackground = 2131363052;
        public static int searchSubmit = 2131363059;
        public static int seasonsNested = 2131363070;
        public static int seasonsSpinner = 2131363071;
        public static int serverName = 2131363077;
        public static int serversContainer = 2131363078;
        public static int serversTitle = 2131363079;
        public static int shareBtn = 2131363080;
        public static int share_btn = 2131363081;
        public static int social_buttons = 2131363103;
        public static int streamWebview = 2131363146;
        public static int tab_layout = 2131363156;
        public static int telegrambtn = 2131363171;
        public static int thumbImg = 2131363197;
        public static int tryagainbtn = 2131363221;
        public static int tvChild = 2131363222;
        public static int tvParent = 2131363223;
        public static int updateBtn = 2131363244;
        public static int updateTitle = 2131363245;
        public static int update_desc = 2131363246;
        public static int video_view = 2131363260;
        public static int watchBtn = 2131363274;
        public static int watchNative = 2131363275;
        public static int watch_ep_btn = 2131363276;
        public static int webView = 2131363277;
        public static int xcombtn = 2131363307;
        public static int backBtn = 2131363308;
        public static int btn_cancel = 2131363309;
        public static int btn_close = 2131363310;
        public static int btn_install = 2131363311;
        public static int cate_rv_1 = 2131363312;
        public static int cate_rv_2 = 2131363313;
        public static int cate_rv_3 = 2131363314;
        public static int cate_rv_4 = 2131363315;
        public static int cate_rv_6 = 2131363316;
        public static int cate_rv_7 = 2131363317;
        public static int cate_rv_8 = 2131363318;
        public static int channelImage = 2131363319;
        public static int channelName = 2131363320;
        public static int channelsRecyclerView = 2131363321;
        public static int closeBtn = 2131363322;
        public static int comingSoonContainer = 2131363323;
        public static int contentLoadingMessage = 2131363324;
        public static int contentLoadingProgress = 2131363325;
        public static int ctaBtn = 2131363326;
        public static int disney = 2131363327;
        public static int divider = 2131363328;
        public static int emptyState = 2131363329;
        public static int footballbtn = 2131363330;
        public static int hitvbtn = 2131363331;
        public static int icon = 2131363332;
        public static int links_container = 2131363333;
        public static int liveIndicator = 2131363334;
        public static int loadMoreProgress = 2131363335;
        public static int loadingMessage = 2131363336;
        public static int loadingProgress = 2131363337;
        public static int loading_message = 2131363338;
        public static int loading_title = 2131363339;
        public static int matchTime = 2131363340;
        public static int matchesEmptyState = 2131363341;
        public static int matchesRecyclerView = 2131363342;
        public static int message = 2131363343;
        public static int moreAsianMovies = 2131363344;
        public static int moreAsianSeries = 2131363345;
        public static int moreIndianMovies = 2131363346;
        public static int moreTvPrograms = 2131363347;
        public static int moreWestMovies = 2131363348;
        public static int moreWestSeries = 2131363349;
        public static int native2 = 2131363350;
        public static int netflix = 2131363351;
        public static int qualities_container = 2131363352;
        public static int quality_title = 2131363353;
        public static int recyclerView = 2131363354;
        public static int refreshBtn = 2131363355;
        public static int scrollView = 2131363356;
        public static int searchArea = 2131363357;
        public static int server1 = 2131363358;
        public static int server2 = 2131363359;
        public static int server3 = 2131363360;
        public static int server4 = 2131363361;
        public static int server_name = 2131363362;
        public static int server_quality = 2131363363;
        public static int tabContainer = 2131363364;
        public static int tabLayout = 2131363365;
        public static int team1Logo = 2131363366;
        public static int team1Name = 2131363367;
        public static int team2Logo = 2131363368;
        public static int team2Name = 2131363369;
        public static int title = 2131363370;
        public static int vsText = 2131363371;

        private id() {
        }
    }

    public static final class style {
        public static int Base_Theme_EgyBeest = 2132017276;
        public static int BottomSheetDialogStyle = 2132017477;
        public static int SpinnerHintText = 2132017699;
        public static int SpinnerTextStyle = 2132017700;
        public static int SpinnerTheme = 2132017701;
        public static int SplashTheme = 2132017702;
        public static int TabTextAppearance = 2132017703;
        public static int Theme_EgyBeest = 2132017857;
        public static int carouselFont = 2132018427;

        private style() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_background = 2131755009;
        public static int ic_launcher_foreground = 2131755010;
        public static int ic_launcher_monochrome = 2131755011;

        private mipmap() {
        }
    }

    public static final class string {
        public static int allow_storage_permission = 2131951704;
        public static int apk_url = 2131951707;
        public static int app_name = 2131951708;
        public static int cancel = 2131951780;
        public static int disable_adblock = 2131951818;
        public static int down_fail_main_message = 2131951822;
        public static int down_fail_sub_text = 2131951823;
        public static int empty_list = 2131951841;
        public static int empty_list_desc = 2131951842;
        public static int error_instantiating_decoder = 2131951846;
        public static int error_no_decoder = 2131951847;
        public static int error_no_secure_decoder = 2131951848;
        public static int error_querying_decoders = 2131951849;
        public static int fail_404 = 2131951912;
        public static int fail_exit_btn = 2131951913;
        public static int fail_main_message = 2131951914;
        public static int fail_sub_text = 2131951915;
        public static int gcm_defaultSenderId = 2131951927;
        public static int google_api_key = 2131951928;
        public static int google_app_id = 2131951929;
        public static int google_crash_reporting_api_key = 2131951930;
        public static int google_storage_bucket = 2131951931;
        public static int location = 2131951952;
        public static int my_list_title = 2131952133;
        public static int neww = 2131952137;
        public static int notification_continue_btn = 2131952142;
        public static int project_id = 2131952161;
        public static int recent_movies_title = 2131952163;
        public static int recent_series_title = 2131952164;
        public static int select = 2131952179;
        public static int title = 2131952186;
        public static int try_again_btn = 2131952187;
        public static int up = 2131952311;

        private string() {
        }
    }

    public static final class raw {
        public static int cas_settings20k = 2131886084;

        private raw() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132148225;
        public static int data_extraction_rules = 2132148226;

        private xml() {
        }
    }

    public static final class font {
        public static int bold = 2131296256;
        public static int plain = 2131296267;

        private font() {
        }
    }
}
