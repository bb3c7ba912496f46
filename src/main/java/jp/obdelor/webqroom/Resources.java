/*
 * Holds int handles for animations, drawables, view ids, layouts and strings, with one nested
 * final class per kind, so callers write Resources.Drawable.close or Resources.Strings.ok. There
 * is no logic here: the rest of the program reads these constants wherever it needs a resource
 * handle. The five classes use value ranges that never overlap, so a handle's value alone shows
 * which class it came from. The fields are static final ints with constant initializers, so Java
 * copies their values into every class that reads them, and a changed number here reaches a caller
 * only once that caller is rebuilt.
 */
package jp.obdelor.webqroom;

/** 
 * This is a list of various resources, 
 * translated into an internal handle.
 *
 * @hide 
 */
public final class Resources {

    /** @hide */
    public static final class Animation {
        /**
         * Animation handles run from 2130968576 to 2130968598 in listed order, and no field here
         * holds 2130968577 or 2130968578. Pick any new value so that no field in any nested class
         * already holds it: once passed as a plain int, two equal handles can't be told apart.
         */
        public static final int dialog_transition       = 2130968576;
        public static final int slide_in_bottom         = 2130968579;
        public static final int slide_in_bottom_no_alpha= 2130968580;
        public static final int slide_in_left_no_alpha  = 2130968581;
        public static final int slide_in_right          = 2130968582;
        public static final int slide_in_right_no_alpha = 2130968583;
        public static final int slide_in_top            = 2130968584;
        public static final int slide_in_top_no_alpha   = 2130968585;
        /**
         * Each _no_alpha handle is a separate value from its plain counterpart, one above it where
         * both exist. For example, slide_out_bottom is 2130968586 and slide_out_bottom_no_alpha is
         * 2130968587, so switching variants means switching fields.
         */
        public static final int slide_out_bottom        = 2130968586;
        public static final int slide_out_bottom_no_alpha= 2130968587;
		public static final int slide_out_left          = 2130968588;
		public static final int slide_out_left_no_alpha = 2130968589;
		public static final int slide_out_right_no_alpha = 2130968590;
		public static final int slide_out_top           = 2130968591;
		public static final int slide_out_top_no_alpha  = 2130968592;

        /**
         * The wq_ entries form an unbroken run from 2130968593 to 2130968598 after the slide
         * entries. Each show and hide animation for the dashboard and the game is its own handle,
         * so a caller chooses the animation by choosing the field.
         */
        public static final int wq_hide_dashboard       = 2130968593;
        public static final int wq_hide_game            = 2130968594;
        public static final int wq_show_dashboard       = 2130968595;
        public static final int wq_show_game            = 2130968596;
        /**
         * wq_show_game_first (2130968597) is a different handle from wq_show_game (2130968596),
         * despite the shared prefix, so the two can't be swapped without changing which animation
         * is loaded.
         */
        public static final int wq_show_game_first      = 2130968597;
        public static final int wq_show_loading         = 2130968598;
    }
    
    /** @hide */
    public static final class Drawable {
        /**
         * Handles in every nested class are bare ints, so passing a Drawable field where a
         * Strings or Ids handle is expected still compiles. Only the value shows the mix-up, so
         * qualify each use with its nested class.
         */
        public static final int avatar_background_drawable = 2130837504;
        /**
         * Drawable values lie between 2130837504 and 2130837662, but they are not listed in value
         * order. bank_p_down (2130837514) sits here between bank_coin (2130837505) and
         * bank_lotsocoins (2130837506). Code that assumes listed neighbours differ by one gets the
         * wrong drawable, so always refer to a field by name.
         */
        public static final int bank_coin = 2130837505;
        public static final int bank_p_down = 2130837514;
        public static final int bank_lotsocoins = 2130837506;
        public static final int bank_moneybtn_1 = 2130837507;
        public static final int bank_moneybtn_2 = 2130837508;
        public static final int bank_moneybtn_3 = 2130837509;
        public static final int bank_moneybtn_4 = 2130837510;
        public static final int bank_moneybtn_5 = 2130837511;
        public static final int bank_moneybtn_6 = 2130837512;
        public static final int bank_overlay = 2130837513;
        /**
         * The bank_p_ names mirror the plain bank_ names with separate handles. You can't compute
         * one from the other by arithmetic. The offset is 10 for the six money buttons
         * (bank_moneybtn_1 is 2130837507, bank_p_moneybtn_1 is 2130837517), 9 for bank_lotsocoins
         * to bank_p_lotsocoins (2130837506 to 2130837515), and bank_p_top_bar (2130837523) sits
         * one below bank_top_bar (2130837524).
         */
        public static final int bank_p_lotsocoins = 2130837515;
        public static final int bank_p_modal_background = 2130837516;
        public static final int bank_p_moneybtn_1 = 2130837517;
        public static final int bank_p_moneybtn_2 = 2130837518;
        public static final int bank_p_moneybtn_3 = 2130837519;
        public static final int bank_p_moneybtn_4 = 2130837520;
        public static final int bank_p_moneybtn_5 = 2130837521;
        public static final int bank_p_moneybtn_6 = 2130837522;
        public static final int bank_p_top_bar = 2130837523;
        public static final int bank_top_bar = 2130837524;
        /**
         * The rounded-corner drawables are spread out. blue_rounded_corner is 2130837525,
         * green_rounded_corner 2130837611, rounded_corner 2130837629 and white_rounded_corner
         * 2130837634, so related names don't mean neighbouring values.
         */
        public static final int blue_rounded_corner = 2130837525;
        public static final int button_outcamera = 2130837526;
        public static final int button_outgallery = 2130837527;
        public static final int checkbox = 2130837528;
        public static final int checkbox_check = 2130837529;
        public static final int checkbox_uncheck = 2130837530;

        public static final int close = 2130837531;

        public static final int credentials_sunburst = 2130837532;
        public static final int download_icon = 2130837533;
        public static final int email_icon = 2130837534;

        /**
         * No field here holds 2130837535, between email_icon (2130837534) and facebook_close
         * (2130837536). After facebook_icon (2130837537) the values jump to 2130837611, so check
         * every field before treating an integer as free.
         */
        public static final int facebook_close = 2130837536;
        public static final int facebook_icon = 2130837537;
        /**
         * Between green_rounded_corner (2130837611) and ralnevan_background_gradient (2130837616),
         * no field holds 2130837613 or 2130837615, so ic_launcher and ic_user_profile_settings are
         * not adjacent.
         */
        public static final int green_rounded_corner = 2130837611;
        public static final int ic_launcher = 2130837612;
        public static final int ic_user_profile_settings = 2130837614;

        /**
         * From ralnevan_background_gradient (2130837616) to white_rounded_corner (2130837634),
         * values climb by one per line with no gaps, so this stretch, unlike the bank entries
         * above, follows value order.
         */
        public static final int ralnevan_background_gradient = 2130837616;
        public static final int ralnevan_btn = 2130837617;
        public static final int ralnevan_coin_white = 2130837618;
        public static final int ralnevan_grey_header = 2130837619;
        public static final int ralnevan_header_gradient = 2130837620;
        public static final int ralnevan_userprofile_tab = 2130837621;
        public static final int mobagelogotm = 2130837622;
        public static final int mobagelogotm_down = 2130837623;
        public static final int mobagelogotmhd = 2130837624;
        public static final int mobicon = 2130837625;
        public static final int no_user_icon = 2130837626;
        public static final int powered_by_lozenge = 2130837627;
        public static final int rounded_border = 2130837628;
        public static final int rounded_corner = 2130837629;
        public static final int rounded_corner_stroke = 2130837630;
        public static final int settings_off = 2130837631;
        public static final int settings_on = 2130837632;
        public static final int tab_header_blue = 2130837633;
        public static final int white_rounded_corner = 2130837634;

        // WebQroom Icons
        public static final int wq_back_button = 2130837635;
        /**
         * Each of the wq_ back, home and reload controls has three consecutive handles: back is
         * 2130837635 to 2130837637, home 2130837650 to 2130837652 and reload 2130837660 to
         * 2130837662. The Ids fields for these controls carry game_ or dashboard_ in their names
         * and hold values in the Ids range.
         */
        public static final int wq_back_pressed = 2130837636;
        public static final int wq_back_state = 2130837637;
        public static final int wq_community_button = 2130837638;
        /**
         * In each shown _kr pair, the _kr handle is one above its base. wq_community_button is
         * 2130837638 and wq_community_button_kr is 2130837639; the same holds for wq_logo and for
         * wq_ralnevan_splash. Picking the variant still means naming the other field.
         */
        public static final int wq_community_button_kr = 2130837639;
        public static final int wq_dashboard_header = 2130837640;
        /**
         * wq_game_header (2130837649) is listed ahead of the footer drawables 2130837641 to
         * 2130837648, though its value follows them. Layout also has a wq_game_header, with the
         * different value 2130903068.
         */
        public static final int wq_game_header = 2130837649;
        public static final int wq_game_footer_background = 2130837641;
        public static final int wq_game_footer_button1 = 2130837642;
        public static final int wq_game_footer_button2 = 2130837643;
        public static final int wq_game_footer_button3 = 2130837644;
        public static final int wq_game_footer_button4 = 2130837645;
        public static final int wq_game_footer_enter_button = 2130837646;
        public static final int wq_game_footer_enter_disabled = 2130837647;
        public static final int wq_game_footer_enter_state = 2130837648;
        public static final int wq_home_button = 2130837650;
        public static final int wq_home_pressed = 2130837651;
        public static final int wq_home_state = 2130837652;
        public static final int wq_logo = 2130837653;
        public static final int wq_logo_kr = 2130837654;
        public static final int wq_reload_button = 2130837660;
        public static final int wq_reload_pressed = 2130837661;
        public static final int wq_reload_state = 2130837662;
        /**
         * wq_ralnevan_close, wq_ralnevan_coin_blue and wq_ralnevan_coin_white (2130837655 to
         * 2130837657) are listed after the splash pair (2130837658, 2130837659) but come before it
         * in value. wq_ralnevan_coin_white is a different handle from ralnevan_coin_white
         * (2130837618).
         */
        public static final int wq_ralnevan_splash = 2130837658;
        public static final int wq_ralnevan_splash_kr = 2130837659;
        public static final int wq_ralnevan_close = 2130837655;
        public static final int wq_ralnevan_coin_blue = 2130837656;
        public static final int wq_ralnevan_coin_white = 2130837657;       
    }
    
    /** @hide */
    public static final class Ids {
        /**
         * Ids values span 2131230747 to 2131230888 and are listed by feature rather than by value.
         * For example, ChooseNameLayout (2131230769) comes after its three buttons, 2131230770 to
         * 2131230772. These are Ids handles only, and the compiler won't stop one from being
         * passed where a Layout handle is wanted.
         */
        public static final int ChooseName1Button = 2131230770;
        public static final int ChooseName2Button = 2131230771;
        public static final int ChooseName3Button = 2131230772;
        public static final int ChooseNameLayout = 2131230769;
        /**
         * The forgot-password fields are spelled both Forget and Forgot, so search for both. Most
         * hold 2131230774 to 2131230779, but ForgetPasswordLink (2131230805) falls inside the
         * login block, which runs from LoginLinearLayout1 (2131230797) to RalnevanIconImage
         * (2131230806).
         */
        public static final int ForgetPasswordBtnLinearLayout = 2131230778;
        public static final int ForgetPasswordLink = 2131230805;
        public static final int ForgetPasswordSendButton = 2131230779;
        public static final int ForgotPasswordEditText = 2131230777;
        public static final int LoginButton = 2131230802;
        public static final int LoginButtonLinearLayout = 2131230801;
        public static final int LoginFooterLinearLayout = 2131230804;
        public static final int LoginLinearLayout1 = 2131230797;
        public static final int LoginTextView = 2131230798;
        public static final int RalnevanIconImage = 2131230806;
        public static final int PasswordEditText = 2131230800;
        public static final int SignMeUpButton = 2131230803;
        /**
         * The SignMeUp views other than SignMeUpButton form an unbroken block from SignMeUpLayout
         * (2131230813) to SignMeUpT3TextView (2131230827). SignMeUpButton (2131230803) belongs to
         * the login block and is a different handle from SignMeUpOkButton (2131230821).
         */
        public static final int SignMeUpCheckBox = 2131230820;
        public static final int SignMeUpCheckBoxLinearLayout = 2131230819;
        public static final int SignMeUpContentLayout = 2131230815;
        public static final int SignMeUpEmailEditText = 2131230818;
        public static final int SignMeUpLayout = 2131230813;
        public static final int SignMeUpLayoutBackgroundImage = 2131230814;
        public static final int SignMeUpOkButton = 2131230821;
        public static final int SignMeUpPrivacyTextView = 2131230826;
        public static final int SignMeUpSubTitleTextView = 2131230817;

        public static final int SignMeUpT1TextView = 2131230822;
        public static final int SignMeUpT2LinearLayout = 2131230823;
        public static final int SignMeUpT3TextView = 2131230827;
        public static final int SignMeUpTermsOfServiceAndTextView = 2131230825;
        public static final int SignMeUpTermsOfServiceTextView = 2131230824;
        public static final int SignMeUpTitleTextView = 2131230816;
        public static final int UsernameEditText = 2131230799;
        /**
         * From here the names run roughly alphabetically while the values jump about. balanceArea
         * is 2131230757, for example, but balanceLabel, listed after its rows, is 2131230759,
         * between balanceAreaRow1 (2131230758) and currencyIcon (2131230760).
         */
        public static final int avatarImagesGrid = 2131230750;
        public static final int avatarPicker = 2131230747;
        public static final int backgroundImage = 2131230773;
        public static final int balanceAmtLabel = 2131230761;
        public static final int balanceArea = 2131230757;
        public static final int balanceAreaRow1 = 2131230758;
        public static final int balanceAreaRow2 = 2131230763;
        public static final int balanceLabel = 2131230759;
        public static final int BankLinearLayout1 = 2131230752;
        public static final int bankButton = 2131230765;
        public static final int contentScrollView = 2131230828;
        public static final int currencyIcon = 2131230760;
        public static final int currencyNameLabel = 2131230762;
        public static final int customerSupportLink = 2131230764;
        public static final int filler = 2131230791;
        public static final int forgotPasswordDescriptionView = 2131230775;
        public static final int forgotPasswordEmaiTextView = 2131230776;
        public static final int forgotYourPasswordTextView = 2131230774;
        public static final int friendPickerChooseUpToTextView = 2131230782;
        public static final int friendPickerConfirmButton = 2131230784;
        public static final int friendPickerFriendsLeftTextView = 2131230783;
        public static final int friendPickerLinearLayout = 2131230780;
        public static final int friendPickerTopImageView = 2131230781;
        /**
         * frame_splash (2131230887) and linearLayout1 (2131230888) are the two highest Ids. They
         * are listed here among much lower values rather than after the dashboard block, which
         * ends at 2131230886.
         */
        public static final int frame_splash = 2131230887;
        public static final int friend_picker_email_icon = 2131230787;
        public static final int friend_picker_list_item_checkbox = 2131230788;
        public static final int friend_picker_list_item_name = 2131230786;
        public static final int friend_picker_list_item_user_icon = 2131230785;
        public static final int gameslist_featured_image = 2131230790;
        public static final int gameslist_header = 2131230793;
        public static final int gameslist_item_desc = 2131230796;
        public static final int gameslist_item_download = 2131230792;
        public static final int gameslist_item_icon = 2131230794;
        public static final int gameslist_item_name = 2131230795;
        public static final int headerText = 2131230749;
        public static final int icon = 2131230751;
        public static final int layout = 2131230807;
        public static final int linearLayout1 = 2131230888;
        public static final int lotsOCoins = 2131230756;
        public static final int mainView = 2131230748;
        /**
         * The four notification ids hold 2131230808 to 2131230811, with title (2131230809) below
         * time (2131230810) despite the listing order. Layout.ralnevan_notification_largeicon and
         * Layout.ralnevan_notification_normal are separate handles from these.
         */
        public static final int ralnevan_notification_image = 2131230808;
        public static final int ralnevan_notification_time = 2131230810;
        public static final int ralnevan_notification_text = 2131230811;
        public static final int ralnevan_notification_title = 2131230809;

        public static final int moneyItems = 2131230753;
        public static final int onClickOverlay = 2131230766;
        public static final int priceText = 2131230767;
        public static final int tab_label = 2131230789;
        public static final int topBar = 2131230754;
        public static final int topBarText = 2131230755;
        public static final int top_layout = 2131230812;
        public static final int valueText = 2131230768;

        // Account Settings View
        public static final int userProfile = 2131230829;
        public static final int userSettings = 2131230843;
        public static final int header = 2131230842;
        // About me section
        public static final int userImage = 2131230832;
        public static final int iconArea = 2131230831;
        public static final int username = 2131230830;
        public static final int nameAboutArea = 2131230835;
        public static final int firstName = 2131230833;
        public static final int changeButton = 2131230834;
        public static final int fullNameLabel = 2131230836;
        public static final int aboutMeLabel = 2131230839;
        public static final int comment = 2131230840;
        public static final int lastName = 2131230838;
        public static final int strut = 2131230837;
        public static final int accountSettingsLabel = 2131230844;
        // email address section
        public static final int emailAddressLabel = 2131230848;
        public static final int emailAddress = 2131230849;
        //change password section
        public static final int changePasswordLabel = 2131230850;
        public static final int newPassword = 2131230851;
        public static final int confirmPassword = 2131230852;
        //game update news
        public static final int gameNews = 2131230845;
        public static final int gameNewsLabel = 2131230846;
        public static final int gameNewsCheckbox = 2131230847;
        //save settings button
        public static final int saveButton = 2131230841;
        //webview
        public static final int webviewLayoutContainer = 2131230853;
        public static final int contentWebView = 2131230854;

        // WebQroom specific 
        public static final int wq_community_button = 2131230867;
        public static final int wq_game_back_button = 2131230868;
        public static final int wq_game_logo_button = 2131230869;        
        public static final int wq_game_home_button = 2131230870;
        public static final int wq_game_reload_button = 2131230871;
        public static final int wq_gamesplashbg = 2131230872;
        public static final int wq_boot_progress_area = 2131230873;
        public static final int wq_startup_text = 2131230874;
        public static final int wq_startup_spinner = 2131230875;
        public static final int wq_loading_webview = 2131230876;
        public static final int wq_flipper = 2131230877;

        // Game View
        public static final int wq_game_view = 2131230878;
        public static final int wq_game_webview = 2131230879;
        /**
         * Ids.wq_game_footer_button1 to 4 share their names with the Drawable fields but hold
         * different handles, for example 2131230862 here against 2130837642 in Drawable.
         * Static-importing both Ids.* and Drawable.* makes an unqualified use ambiguous, and it
         * fails to compile.
         */
        public static final int wq_game_footer_button1 = 2131230862;
        public static final int wq_game_footer_button2 = 2131230863;
        public static final int wq_game_footer_button3 = 2131230864;
        public static final int wq_game_footer_button4 = 2131230865;
        /**
         * wq_game_footer_enter_button (2131230866) has the same name clash as buttons 1 to 4, with
         * Drawable.wq_game_footer_enter_button (2130837646).
         */
        public static final int wq_game_footer_enter_button = 2131230866;

        // Dashboard View
        public static final int wq_dashboard_view = 2131230880;
        public static final int wq_dashboard_webview = 2131230886;
        public static final int wq_dashboard_back_button = 2131230882;        
        public static final int wq_dashboard_logo_button = 2131230883;        
        public static final int wq_dashboard_home_button = 2131230884;        
        public static final int wq_dashboard_reload_button = 2131230885;
        public static final int wq_hide_dashboard_button = 2131230881;
        
        // EULAPP
        public static final int wq_eulapp_line1 = 2131230859;
        public static final int wq_eulapp_line2 = 2131230860;
        public static final int wq_eulapp_line3 = 2131230861;
        public static final int wq_eulapp_link = 2131230858;
        public static final int wq_eulappbg = 2131230857;
        
     }
     
    /** @hide */
    public static final class Layout {
        /**
         * Layout handles run from 2130903042 to 2130903074, and no field holds 2130903064, between
         * ralnevan_webview (2130903063) and wq_dashboard_progress (2130903065).
         */
        public static final int ralnevan_avatar_picker = 2130903042;
        public static final int ralnevan_avatar_picker_item = 2130903043;
        public static final int ralnevan_bank = 2130903044;
        public static final int ralnevan_bank_button = 2130903045;
        public static final int ralnevan_choosename = 2130903046;
        public static final int ralnevan_forget_password = 2130903047;
        public static final int ralnevan_friend_picker = 2130903048;
        /**
         * ralnevan_friend_picker_tab_indicator (2130903050) is listed before
         * ralnevan_friend_picker_list_item (2130903049), the reverse of their handle order.
         */
        public static final int ralnevan_friend_picker_tab_indicator = 2130903050;
        public static final int ralnevan_friend_picker_list_item = 2130903049;
        /**
         * Layout.ralnevan_friends (2130903051) and Strings.ralnevan_friends (2131099711) share a
         * name, so qualify each use with its class to get the layout rather than the text.
         */
        public static final int ralnevan_friends = 2130903051;
        public static final int ralnevan_gameslist = 2130903052;
        public static final int ralnevan_gameslist_headeritem = 2130903053;
        public static final int ralnevan_gameslist_item = 2130903054;
        public static final int ralnevan_login = 2130903055;
        public static final int ralnevan_notification_largeicon = 2130903056;
        public static final int ralnevan_notification_normal = 2130903057;
        public static final int ralnevan_sign_me_up = 2130903058;
        public static final int ralnevan_splash_login = 2130903059;
        public static final int ralnevan_userprofile = 2130903060;
        public static final int ralnevan_userprofile_tabs = 2130903061;
        public static final int ralnevan_usersettings = 2130903062;
        public static final int ralnevan_webview = 2130903063;
        
        // WebQroom specific layouts
        public static final int wq_dashboard_progress = 2130903065;
        public static final int wq_eulapp = 2130903066;
        public static final int wq_game_footer = 2130903067;
        public static final int wq_game_header = 2130903068;
        public static final int wq_game_progress = 2130903069;
        public static final int wq_game_splash = 2130903070;
        public static final int wq_loading = 2130903071;
        public static final int wq_main = 2130903072;
        /**
         * Both Layout and Drawable have wq_ralnevan_splash and wq_ralnevan_splash_kr. The values
         * are 2130903073 and 2130903074 here, and 2130837658 and 2130837659 in Drawable. Under
         * static imports of both classes, an unqualified name won't compile.
         */
        public static final int wq_ralnevan_splash = 2130903073;
        public static final int wq_ralnevan_splash_kr = 2130903074; 
    }
    
    /** @hide */
    public static final class Strings {
        /**
         * Every value from 2131099648 to 2131099837 is held by some field in this class, but the
         * listing is not in value order: back_to_game (2131099673) comes before balance
         * (2131099667). The text itself comes from a lookup by handle; the int is not the text.
         */
        public static final int back_to_game = 2131099673;
        public static final int balance = 2131099667;
        public static final int bank_get_item_fail = 2131099672;
        public static final int bank_top_text = 2131099665;
        public static final int bank_purchase_cancelled = 2131099670;
        public static final int bank_purchase_creditFail = 2131099669;
        public static final int bank_purchase_error = 2131099668;
        public static final int bank_purchase_success = 2131099671;
        /**
         * bank_notif_message (2131099676) is listed before bank_notif_ticker (2131099674) and
         * bank_notif_title (2131099675), though its value is the highest of the three.
         */
        public static final int bank_notif_message = 2131099676;
        public static final int bank_notif_ticker = 2131099674;
        public static final int bank_notif_title = 2131099675;
        public static final int cancel = 2131099655;
        public static final int cannot_insert_cred_and_user_data = 2131099730;
        public static final int change = 2131099745;
        public static final int checking_gamertag_availability = 2131099718;
        public static final int choose_up_to = 2131099713;
        public static final int coming_soon = 2131099653;
        public static final int confirm = 2131099737;
        public static final int confirm_email = 2131099701;
        public static final int currency_for_all_ralnevan_games = 2131099684;
        public static final int current_game = 2131099712;
        public static final int customer_support_link = 2131099666;
        public static final int development_build = 2131099650;
        public static final int dismiss = 2131099657;
        public static final int email_address = 2131099710;
        public static final int email_not_found = 2131099709;
        public static final int email_sent = 2131099708;
        public static final int enter_username = 2131099688;
        public static final int fb_invite_caption = 2131099660;
        public static final int fb_invite_name = 2131099661;
        public static final int fetching_friends = 2131099721;
        public static final int forget_password = 2131099689;
        public static final int friend_retrieve_fail = 2131099714;
        public static final int friends_left = 2131099717;
        public static final int get_coins = 2131099685;
        public static final int getting_items = 2131099664;
        public static final int invite_error = 2131099720;
        public static final int invite_sent = 2131099719;
        public static final int later = 2131099656;
        public static final int loading_data = 2131099716;
        public static final int log_in = 2131099686;
        public static final int logging_in = 2131099696;
        public static final int missing_entries = 2131099732;
        public static final int missing_text = 2131099723;
        public static final int missing_token = 2131099731;
        public static final int missing_userid = 2131099722;
        public static final int mobacoin = 2131099663;
        public static final int ralnevan_friends = 2131099711;
        public static final int ralnevan_updates = 2131099702;
        public static final int need_more_coins = 2131099683;
        public static final int need_more_coins_msg = 2131099681;
        public static final int new_ralnevan_plus_username = 2131099697;
        public static final int no_network_message = 2131099652;
        public static final int no_network_title = 2131099651;
        public static final int no_problem_reset = 2131099699;
        public static final int notification_id_purchase_complete = 2131099662;
        public static final int ok = 2131099654;
        public static final int one_last_thing = 2131099700;
        public static final int osviral_title = 2131099659;
        public static final int password_field = 2131099691;
        public static final int password_invalid_1 = 2131099694;
        public static final int password_invalid_2 = 2131099695;
        public static final int password_min_chars = 2131099698;
        public static final int please_wait = 2131099715;
        public static final int purchase = 2131099682;
        public static final int purchase_coin_confirm = 2131099677;
        public static final int purchase_coin_message = 2131099678;
        public static final int purchase_item_message = 2131099680;
        public static final int purchase_item_title = 2131099679;
        public static final int saving = 2131099658;
        /**
         * sdkVersion (2131099648) and supportedLanguages (2131099649) are the two lowest Strings
         * handles. Each is a handle, so reading the version or the language list takes a lookup of
         * the text, not the int.
         */
        public static final int sdkVersion = 2131099648;
        public static final int sign_me_up = 2131099687;
        public static final int supportedLanguages = 2131099649;
        /**
         * tos_1 to tos_5 are consecutive, so tos_n is 2131099702 + n for n from 1 to 5. For
         * example, tos_4 is 2131099706.
         */
        public static final int tos_1 = 2131099703;
        public static final int tos_2 = 2131099704;
        public static final int tos_3 = 2131099705;
        public static final int tos_4 = 2131099706;
        public static final int tos_5 = 2131099707;
        public static final int user_name_invalid_1 = 2131099692;
        public static final int user_name_invalid_2 = 2131099693;
        public static final int username_field = 2131099690;
     
        public static final int email_invalid = 2131099733;
        public static final int send = 2131099734;
        public static final int that_name_is_already_taken = 2131099735;
        public static final int looks_like_someone_beat_you_to_it_how_about_one_of_these_ralnevan_names = 2131099736;
        /**
         * user_name_invalid_3 (2131099738) is far from user_name_invalid_1 and user_name_invalid_2
         * (2131099692, 2131099693), so you can't get the third handle by adding to the first.
         */
        public static final int user_name_invalid_3 = 2131099738;
        public static final int firstname_hint = 2131099739;
        public static final int lastname_hint = 2131099740;
        public static final int email_hint = 2131099741;
        public static final int aboutme = 2131099742;
        public static final int aboutme_hint = 2131099743;
        public static final int full_name = 2131099744;
        public static final int select_image = 2131099748;
        public static final int account_settings = 2131099749;
        public static final int send_me_game_news_and_updates = 2131099750;
        public static final int change_password = 2131099751;
        public static final int enter_new_password = 2131099752;
        public static final int confirm_new_password = 2131099753;
        public static final int save_changes = 2131099754;
        public static final int settings_saved = 2131099755;
        /**
         * profile_saved (2131099746) and settings_save_error (2131099747) fill the values between
         * change (2131099745) and select_image (2131099748), though they are listed after
         * settings_saved (2131099755).
         */
        public static final int profile_saved =2131099746;
        public static final int settings_save_error =2131099747;
        public static final int password_confirmation_invalid = 2131099756;
        public static final int unknown_error = 2131099757;
        
        // title for games list
        public static final int games_header = 2131099758;
        // strings for navigating away from the profile screen
        public static final int profile_nav_away_title = 2131099759;
        public static final int profile_nav_away_body = 2131099760;
        public static final int profile_nav_away_discard = 2131099761;
        
      // Strings for alert when there is a system message supplied
        public static final int systemmessage_alert_skip_button = 2131099763;
        public static final int systemmessage_alert_view_button = 2131099762;
        
        // String error numbers
        public static final int error_109 = 2131099765;
        public static final int error_110 = 2131099766;
        public static final int error_111 = 2131099767;        
        public static final int error_112 = 2131099768;
        public static final int error_400 = 2131099769;        
        public static final int error_401 = 2131099770;
        public static final int error_403 = 2131099771;
        public static final int error_404 = 2131099772;  
        /**
         * Within one group, such as error_10001 to error_10011, the handle is the group's first
         * value plus the code minus the group's first code. For example, error_10005 is 2131099773
         * + 4 = 2131099777. Each later group starts at its own base: error_20001 is 2131099784 and
         * error_40001 is 2131099794.
         */
        public static final int error_10001 = 2131099773;
        public static final int error_10002 = 2131099774;
        public static final int error_10003 = 2131099775;
        public static final int error_10004 = 2131099776;
        public static final int error_10005 = 2131099777;
        public static final int error_10006 = 2131099778;
        public static final int error_10007 = 2131099779;
        public static final int error_10008 = 2131099780;
        public static final int error_10009 = 2131099781;        
        public static final int error_10010 = 2131099782;
        public static final int error_10011 = 2131099783;        
        public static final int error_20001 = 2131099784;
        public static final int error_20002 = 2131099785;
        public static final int error_20003 = 2131099786;
        public static final int error_20004 = 2131099787;
        public static final int error_20005 = 2131099788;        
        public static final int error_30001 = 2131099789;        
        public static final int error_30002 = 2131099790;
        public static final int error_30003 = 2131099791;
        public static final int error_30004 = 2131099792;
        public static final int error_30005 = 2131099793;        
        public static final int error_40001 = 2131099794;
        public static final int error_40002 = 2131099795;
        public static final int error_40003 = 2131099796;
        public static final int error_40004 = 2131099797;
        public static final int error_40005 = 2131099798;
        public static final int error_40006 = 2131099799;
        public static final int error_40007 = 2131099800;
        public static final int error_40008 = 2131099801;
        public static final int error_50001 = 2131099802;        
        public static final int error_50002 = 2131099803;        
        public static final int error_60001 = 2131099804;        
        public static final int error_60002 = 2131099805;                
        public static final int error_70001 = 2131099806;
        public static final int error_70002 = 2131099807;
        public static final int error_70003 = 2131099808;
        public static final int error_70004 = 2131099809;
        public static final int error_70005 = 2131099810;
        public static final int error_70006 = 2131099811;
        public static final int error_70007 = 2131099812;                                                                
        public static final int error_80001 = 2131099813;                        
        public static final int error_80002 = 2131099814;                                
        public static final int error_90001 = 2131099815;                                
        
        /**
         * error_opening_game (2131099764) is listed after the error codes, but its value sits just
         * below error_109 (2131099765).
         */
        public static final int error_opening_game = 2131099764;        

        /**
         * invalid_ralnevan through invalid_server_mode hold 2131099724 to 2131099729, just before
         * cannot_insert_cred_and_user_data (2131099730) listed much earlier.
         */
        public static final int invalid_ralnevan = 2131099724;
        public static final int invalid_session = 2131099725;
        public static final int invalid_user_in_session = 2131099726;
        
        public static final int number_userids_more_than_25 = 2131099727;
        public static final int missing_server_mode = 2131099728;
        public static final int invalid_server_mode = 2131099729;
        
        // Dialog, EULAPP and splash strings
           
        public static final int Dialogs_1 = 2131099816;
        public static final int Dialogs_2 = 2131099817;
        public static final int Dialogs_3 = 2131099818;
        public static final int Dialogs_4 = 2131099819;
        public static final int Dialogs_5 = 2131099820;
        public static final int Dialogs_6 = 2131099821;
        public static final int Dialogs_7 = 2131099822;
        public static final int Dialogs_8 = 2131099823;
        public static final int Dialogs_9 = 2131099824;
        public static final int Dialogs_10 = 2131099825;
        public static final int Dialogs_11 = 2131099826;
        public static final int Dialogs_12 = 2131099827;
        public static final int Dialogs_13 = 2131099828;
        public static final int Dialogs_14 = 2131099829;
        public static final int Dialogs_15 = 2131099830;
        public static final int Dialogs_16 = 2131099831;
        public static final int Dialogs_17 = 2131099832;
        public static final int Dialogs_18 = 2131099833;
        
        /**
         * EULAPP_1 to EULAPP_3 continue straight after Dialogs_18, at 2131099834 to 2131099836.
         */
        public static final int EULAPP_1 = 2131099834;
        public static final int EULAPP_2 = 2131099835;
        public static final int EULAPP_3 = 2131099836;

        /**
         * GameSplash_1 (2131099837) is the highest Strings handle. The next value up is
         * 2131099838, and before using it for a new entry, check that no field in any nested class
         * holds it.
         */
        public static final int GameSplash_1 = 2131099837;
        
    }
}
