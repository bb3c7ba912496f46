/*
 * Configures a web-view game shell on top of GameBase. Server credentials and hosts come from
 * ServerInfoHolder, and initialize builds every page URL from gameServerURL(), so it must run
 * before any navigation handler fires. buildGameFooter inflates a five-button footer and a
 * full-screen popup menu; each popup button closes the popup and then loads one of those URLs into
 * the game web component. After login, the session response's buttonState object enables or
 * disables footer and menu buttons through buttonKey2IdMap, which needs the views that
 * buildGameFooter created. The class also registers bridge commands, customizes push notifications
 * from payload parameters, hides or shows the footer while resizing the web view, and reloads the
 * top page once after it first loads.
 */
package com.ralnevan.ww.a1174.FINAL_FANTASY_AIRBORNE_BRIGADE_Android;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralnevan.ww.a1174.FINAL_FANTASY_AIRBORNE_BRIGADE_Android.command.DisableGameFooterCommand;
import com.ralnevan.ww.a1174.FINAL_FANTASY_AIRBORNE_BRIGADE_Android.command.PlayMovieCommand;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.CustomWebViewClient;
import jp.obdelor.webqroom.GameBase;
import jp.obdelor.webqroom.GameSplashScreen;
import jp.obdelor.webqroom.GameWebComponent;
import jp.obdelor.webqroom.EulaView;
import jp.obdelor.webqroom.bridge.CommandRegistry;
import jp.obdelor.webqroom.bridge.PurchaseHandler;
import jp.obdelor.webqroom.bridge.ReauthorizeHandler;
import jp.obdelor.webqroom.bridge.ShowBalanceButtonHandler;
import jp.obdelor.webqroom.session.AuthSession;
import jp.obdelor.webqroom.session.Session;
import jp.obdelor.webqroom.notification.NotificationHandler;
import jp.obdelor.webqroom.notification.Payload;
import jp.obdelor.webqroom.sdk.ServerMode;
import jp.obdelor.webqroom.sdk.Region;

import org.json.JSONObject;

public class Ffjm extends GameBase {
    private static final String TAG = Ffjm.class.getSimpleName();

    /**
     * Name of the object in the session-creation response that maps button keys to enabled flags;
     * newLoginSessionHandler reads it.
     */
    private static final String KEY_BUTTON_STATE = "buttonState";
    /**
     * setButtonState looks up keys that start with this prefix in the footer view and every other
     * key in the popup menu view, so a new footer key must keep this prefix.
     */
    private static final String BUTTON_KEYPREFIX_FOOTER = "footer_";
    private static final String BUTTON_KEY_FOOTER_AIRSHIP = BUTTON_KEYPREFIX_FOOTER + "airship";
    private static final String BUTTON_KEY_FOOTER_QUEST = BUTTON_KEYPREFIX_FOOTER + "quest";
    private static final String BUTTON_KEY_FOOTER_BRIGADE = BUTTON_KEYPREFIX_FOOTER + "brigade";
    private static final String BUTTON_KEY_FOOTER_EVENT = BUTTON_KEYPREFIX_FOOTER + "event";
    private static final String BUTTON_KEY_FOOTER_MENU = BUTTON_KEYPREFIX_FOOTER + "menu";
    private static final String BUTTON_KEY_MENU_AIRSHIP = "menu_airship";
    private static final String BUTTON_KEY_MENU_QUEST = "menu_quest";
    private static final String BUTTON_KEY_MENU_BRIGADE = "menu_brigade";
    private static final String BUTTON_KEY_MENU_EQUIP = "menu_equip";
    private static final String BUTTON_KEY_MENU_ENHANCE = "menu_enhance";
    private static final String BUTTON_KEY_MENU_EVOLVE = "menu_evolve";
    private static final String BUTTON_KEY_MENU_LIMITBREAK = "menu_limitbreak";
    private static final String BUTTON_KEY_MENU_PARTY = "menu_party";
    private static final String BUTTON_KEY_MENU_MESSAGES = "menu_messages";
    private static final String BUTTON_KEY_MENU_SETTINGS = "menu_settings";
    private static final String BUTTON_KEY_MENU_SHOP = "menu_shop";
    private static final String BUTTON_KEY_MENU_ITEMS = "menu_items";
    private static final String BUTTON_KEY_MENU_BANK = "menu_bank";
    private static final String BUTTON_KEY_MENU_BOX = "menu_box";
    private static final String BUTTON_KEY_MENU_FATCHOCOBO = "menu_fatchocobo";
    private static final String BUTTON_KEY_MENU_CONFIG = "menu_config";
    private static final String BUTTON_KEY_MENU_HELP = "menu_help";
    private static final String BUTTON_KEY_MENU_COLLECTIONS = "menu_collections";
    /**
     * Maps each server-side button key to its view id. The constructor fills it with 23 entries:
     * five footer keys and eighteen menu keys. Keys the server sends that are not in the map are
     * ignored. The menu's top and close buttons have no key, so the server can't toggle them.
     */
    private Map<String,Integer> buttonKey2IdMap = new HashMap<String,Integer>();

	/**
	 * Android vibration pattern: wait 0 ms, then vibrate for 800 ms. It is used when a
	 * notification payload asks for vibration.
	 */
	private static final long[] VIBRATE_SIMPLE = new long[] { 0, 800 };

    /**
     * Extra host that isInGameURL treats as part of the game. loadHostConfig sets it from the host
     * config and falls back to a default when the key is absent.
     */
    private String communityDomain;
    /**
     * Web view bottom margin saved in customizeGameView, so enableGameFooter(true) can restore it
     * after hiding the footer has set it to 0.
     */
    private int gameWebViewBottomMargin;

    /**
     * Page URLs stay null until initialize prefixes them with gameServerURL(). The click handlers
     * read them without null checks.
     */
    private String topURL;
    private String airshipURL;
    private String questURL;
    private String brigadeURL;
    private String eventURL;
    private String equipURL;
    private String enhanceURL;
    private String evolveURL;
    private String limitbreakURL;
    private String partyURL;
    private String messagesURL;
    private String settingsURL;
    private String shopURL;
    private String itemsURL;
    private String bankURL;
    private String boxURL;
    private String fatchocoboURL;
    private String collectionURL;
    private String configURL;
    private String helpURL;
    /**
     * Built once per buildGameFooter call. Show and hide both check isShowing, so repeated taps
     * don't open the popup twice.
     */
    private PopupWindow gameFooterMenuPopup;
    private Button gameFooterButton1;
    private Button gameFooterButton2;
    private Button gameFooterButton3;
    private Button gameFooterButton4;
    private Button gameFooterButton5;
    /**
     * footer and footerMenu are the roots that setButtonState searches; menuButton is the anchor
     * the popup drops down from.
     */
    private View footer;
    private View footerMenu;
    private View menuButton;

    /**
     * Only registers button keys against view ids. The ids are looked up later in setButtonState,
     * once the views exist.
     */
    public Ffjm() {
        buttonKey2IdMap.put(BUTTON_KEY_FOOTER_AIRSHIP, R.id.game_footer_button1);
        buttonKey2IdMap.put(BUTTON_KEY_FOOTER_QUEST, R.id.game_footer_button2);
        buttonKey2IdMap.put(BUTTON_KEY_FOOTER_BRIGADE, R.id.game_footer_button3);
        buttonKey2IdMap.put(BUTTON_KEY_FOOTER_EVENT, R.id.game_footer_button4);
        buttonKey2IdMap.put(BUTTON_KEY_FOOTER_MENU, R.id.game_footer_button5);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_AIRSHIP, R.id.game_menu_main_airship);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_QUEST, R.id.game_menu_main_quest);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_BRIGADE, R.id.game_menu_main_brigade);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_EQUIP, R.id.game_menu_equip_equip);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_ENHANCE, R.id.game_menu_equip_enhance);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_EVOLVE, R.id.game_menu_equip_evolve);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_LIMITBREAK, R.id.game_menu_equip_limitbreak);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_PARTY, R.id.game_menu_friends_party);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_MESSAGES, R.id.game_menu_friends_messages);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_SETTINGS, R.id.game_menu_friends_settings);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_SHOP, R.id.game_menu_items_shop);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_ITEMS, R.id.game_menu_items_items);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_BANK, R.id.game_menu_items_bank);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_BOX, R.id.game_menu_items_box);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_FATCHOCOBO, R.id.game_menu_items_fatchocobo);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_COLLECTIONS, R.id.game_menu_other_collections);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_CONFIG, R.id.game_menu_other_config);
        buttonKey2IdMap.put(BUTTON_KEY_MENU_HELP, R.id.game_menu_other_help);
    }

    @Override
    public String appId() {
        return "YOUR_APP_ID";
    }

    @Override
    public Region region() {
        return Region.US;
    }

    @Override
    public String consumerKey() {
        // Credentials, server mode and hosts are read from ServerInfoHolder on every call instead
        // of being cached in this class.
        return ServerInfoHolder.getServerInfo().consumerKey();
    }

    @Override
    public String consumerSecret() {
        return ServerInfoHolder.getServerInfo().consumerSecret();
    }

    @Override
    public ServerMode serverMode() {
        return ServerInfoHolder.getServerInfo().serverMode();
    }

    @Override
    public String productionGameServerHost() {
        return ServerInfoHolder.getServerInfo().gameServerHost();
    }

    @Override
    public String productionSocialPlatformHost() {
        return ServerInfoHolder.getServerInfo().socialServerHost();
    }

    @Override
    public boolean isFlashPlayerUsed() {
        return false;
    }

    @Override
    public void initialize(BaseGameActivity mainActivity) {
        super.initialize(mainActivity);
        // super.initialize runs first. Each URL is then gameServerURL() with a fixed path
        // appended.
        topURL = gameServerURL() + "/_ffjm_top";
        airshipURL = gameServerURL() + "/_ffjm_my";
        questURL = gameServerURL() + "/_ffjm_qst_area";
        brigadeURL = gameServerURL() + "/_ffjm_team_top";
        eventURL = gameServerURL() + "/_ffjm_event_top";
        equipURL = gameServerURL() + "/_ffjm_equip_top";
        // The query parameters are part of the stored string and are sent unchanged on every click
        // of that button.
        enhanceURL = gameServerURL() + "/_ffjm_enhance_material_select?it=1&ct=1";
        evolveURL = gameServerURL() + "/_ffjm_evolution_base_select";
        limitbreakURL = gameServerURL() + "/_ffjm_extreme_evolution_base_select?it=1";
        partyURL = gameServerURL() + "/_ffjm_guild_top";
        // {0} is a MessageFormat placeholder that onGameMenuFriendsMessagesButtonClick fills with
        // the game user id. Loading this field directly would send the braces literally.
        messagesURL = gameServerURL() + "/_ffjm_fmark_list?u={0}&ft=1";
        settingsURL = gameServerURL() + "/_ffjm_mini_mail_st_edit";
        shopURL = gameServerURL() + "/_ffjm_item_shop_list";
        itemsURL = gameServerURL() + "/_ffjm_user_item_list";
        bankURL = gameServerURL() + "/_ffjm_store_select_put";
        boxURL = gameServerURL() + "/_ffjm_present_list";
        fatchocoboURL = gameServerURL() + "/_ffjm_mix_top";
        collectionURL = gameServerURL() + "/_ffjm_collection_abi_wea";
        configURL = gameServerURL() + "/_ffjm_custom_top";
        helpURL = gameServerURL() + "/_ffjm_help_top";
    }

    @Override
    protected JSONObject loadHostConfig(BaseGameActivity mainActivity) {
        JSONObject config = super.loadHostConfig(mainActivity);
        // optString returns the fallback when the key is missing, so communityDomain is non-null
        // after this runs. The full config is still returned to the caller unchanged.
        communityDomain = config.optString("communityDomain", "community.portal.example");
        return config;
    }

    @Override
    public float gameFooterHeightByDP() {
        // Footer height in dp. buildGameFooterMenu also uses it to size the popup.
        return 46F;
    }

    @Override
    public View buildGameFooter() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Stored in a field because setButtonState and enableGameFooter reach the footer later.
        footer = layoutInflater.inflate(R.layout.game_footer, null);
        bindEventsOnGameFooter(footer);
        // This is the same view as gameFooterButton5, kept as the popup's anchor.
        menuButton = footer.findViewById(R.id.game_footer_button5);
        // The popup must be built after the footer is inflated, so that menuButton exists. It must
        // also be built before buildEventsOnGameFooterMenu, which reads the popup's content view.
        gameFooterMenuPopup = buildGameFooterMenu();
        buildEventsOnGameFooterMenu(gameFooterMenuPopup);
        return footer;
    }

    @Override
    public void customizeGameView(View gameLayout) {
        super.customizeGameView(gameLayout);
        // The cast assumes the web view sits in a LinearLayout; any other parent type throws
        // ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getActivity().getGameWebComponent().getWebView().getLayoutParams();
        // Read after super.customizeGameView, so the saved margin is whatever value the base class
        // left on the web view.
        gameWebViewBottomMargin = layoutParams.bottomMargin;
    }

    private PopupWindow buildGameFooterMenu() {
        // Created with the activity as context. Content, size and touch modes are all set before
        // the popup is first shown.
        PopupWindow popupWindow = new PopupWindow(getActivity());
        // Saved in footerMenu so setButtonState can find menu buttons by id.
        footerMenu = getActivity().getLayoutInflater().inflate(R.layout.game_footer_menu, null);
        popupWindow.setContentView(footerMenu);

        float density = getActivity().getResources().getDisplayMetrics().density;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        popupWindow.setWidth(display.getWidth());
        // The 46 dp footer plus 45 dp are converted to pixels and subtracted from the display
        // height. At density 2.0 on a 1280 px tall display, round(2.0 * 91) = 182, giving a popup
        // 1098 px tall.
        popupWindow.setHeight(display.getHeight() - Math.round(density * (gameFooterHeightByDP() + 45F))); // add height of game footer
        // Outside touches are off, so the popup is closed through its own buttons, a header click
        // or onDestroy.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);

        return popupWindow;
    }

    /**
     * Caches all five footer buttons and binds each one to a protected handler. getActivity() is
     * called when a click happens, not when the listener is bound.
     */
    protected void bindEventsOnGameFooter(View footer) {
        gameFooterButton1= (Button) footer.findViewById(R.id.game_footer_button1);
        gameFooterButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { onGameFooterAirshipButtonClick(getActivity()); }
        });

        gameFooterButton2 = (Button) footer.findViewById(R.id.game_footer_button2);
        gameFooterButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { onGameFooterQuestButtonClick(getActivity()); }
        });

        gameFooterButton3 = (Button) footer.findViewById(R.id.game_footer_button3);
        gameFooterButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { onGameFooterBrigadeButtonClick(getActivity()); }
        });

        gameFooterButton4 = (Button) footer.findViewById(R.id.game_footer_button4);
        gameFooterButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { onGameFooterEventButtonClick(getActivity()); }
        });

        gameFooterButton5 = (Button) footer.findViewById(R.id.game_footer_button5);
        gameFooterButton5.setOnClickListener(new View.OnClickListener() {
            // The fifth footer button opens the popup menu instead of loading a page.
            public void onClick(View view) { onGameFooterMenuButtonClick(getActivity()); }
        });
    }

    /**
     * Footer page buttons load their URL into the game web component. The airship, quest and
     * brigade footer buttons each have a menu counterpart that loads the same URL.
     */
    protected void onGameFooterAirshipButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(airshipURL);
    }

    protected void onGameFooterQuestButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(questURL);
    }

    protected void onGameFooterBrigadeButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(brigadeURL);
    }

    protected void onGameFooterEventButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(eventURL);
    }

    /**
     * The activity argument is not used here; the popup is positioned relative to menuButton.
     */
    protected void onGameFooterMenuButtonClick(BaseGameActivity mainActivity) {
        showGameFooterMenu();
    }

    /**
     * Every menu button first dismisses the popup and then calls its protected handler, so a
     * subclass can change a destination without touching popup handling. findViewById returns null
     * for an id the layout lacks, and the setOnClickListener call that follows would then throw
     * while the footer is being built.
     */
    private void buildEventsOnGameFooterMenu(PopupWindow menuPopup) {
        View view = menuPopup.getContentView();

        Button button;

        button = (Button) view.findViewById(R.id.game_menu_btn_top);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuTopButtonClick(getActivity());
            }
        });

        // The close button only dismisses the popup; it loads no page.
        button = (Button) view.findViewById(R.id.game_menu_btn_close);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
            }
        });

        button = (Button) view.findViewById(R.id.game_menu_main_airship);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuMainAirshipButtonClick(getActivity());
            }
        });
        button = (Button) view.findViewById(R.id.game_menu_main_quest);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuMainQuestButtonClick(getActivity());
            }
        });
        button = (Button) view.findViewById(R.id.game_menu_main_brigade);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuMainBrigadeButtonClick(getActivity());
            }
        });

        button = (Button) view.findViewById(R.id.game_menu_equip_equip);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuEquipEquipButtonClick(getActivity());
            }
        });
        button = (Button) view.findViewById(R.id.game_menu_equip_enhance);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuEquipEnhanceButtonClick(getActivity());
            }
        });
        button = (Button) view.findViewById(R.id.game_menu_equip_evolve);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuEquipEvolveButtonClick(getActivity());
            }
        });
        button = (Button) view.findViewById(R.id.game_menu_equip_limitbreak);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuEquipLimitbreakButtonClick(getActivity());
            }
        });

        button = (Button) view.findViewById(R.id.game_menu_friends_party);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuFriendsPartyButtonClick(getActivity());
            }
        });
        button = (Button) view.findViewById(R.id.game_menu_friends_messages);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuFriendsMessagesButtonClick(getActivity());
            }
        });
        button = (Button) view.findViewById(R.id.game_menu_friends_settings);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuFriendsSettingsButtonClick(getActivity());
            }
        });

        button = (Button) view.findViewById(R.id.game_menu_items_shop);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuItemsShopButtonClick(getActivity());
            }
        });
        button = (Button) view.findViewById(R.id.game_menu_items_items);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuItemsItemsButtonClick(getActivity());
            }
        });
        button = (Button) view.findViewById(R.id.game_menu_items_bank);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuItemsBankButtonClick(getActivity());
            }
        });
        button = (Button) view.findViewById(R.id.game_menu_items_box);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuItemsBoxButtonClick(getActivity());
            }
        });
        button = (Button) view.findViewById(R.id.game_menu_items_fatchocobo);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuItemsFatchocoboButtonClick(getActivity());
            }
        });

        button = (Button) view.findViewById(R.id.game_menu_other_collections);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuOtherCollectionsButtonClick(getActivity());
            }
        });
        button = (Button) view.findViewById(R.id.game_menu_other_config);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuOtherConfigButtonClick(getActivity());
            }
        });
        button = (Button) view.findViewById(R.id.game_menu_other_help);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGameFooterMenu();
                onGameMenuOtherHelpButtonClick(getActivity());
            }
        });
    }

    /**
     * A second tap while the popup is open does nothing. Otherwise the code sets FLAG_DIM_BEHIND
     * on the activity's window and then shows the popup directly under menuButton with no offset.
     */
    private void showGameFooterMenu() {
        if (!gameFooterMenuPopup.isShowing()) {
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND
            );
            gameFooterMenuPopup.showAsDropDown(menuButton, 0, 0);
        }
    }

    /**
     * Does nothing when the popup is not showing, so menu buttons and the header can call it
     * without checking first.
     */
    private void hideGameFooterMenu() {
        if (gameFooterMenuPopup.isShowing()) {
            gameFooterMenuPopup.dismiss();
        }
    }

    /**
     * The top button is reachable only from the popup menu. It loads the same URL that topURL()
     * returns.
     */
    protected void onGameMenuTopButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(topURL);
    }

    protected void onGameMenuMainAirshipButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(airshipURL);
    }

    protected void onGameMenuMainQuestButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(questURL);
    }

    protected void onGameMenuMainBrigadeButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(brigadeURL);
    }

    protected void onGameMenuEquipEquipButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(equipURL);
    }

    protected void onGameMenuEquipEnhanceButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(enhanceURL);
    }

    protected void onGameMenuEquipEvolveButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(evolveURL);
    }

    protected void onGameMenuEquipLimitbreakButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(limitbreakURL);
    }

    protected void onGameMenuFriendsPartyButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(partyURL);
    }

    protected void onGameMenuFriendsMessagesButtonClick(BaseGameActivity mainActivity) {
        // MessageFormat.format replaces {0} with the user id. The stored messagesURL keeps the
        // placeholder, so the id is read again on every click.
        mainActivity.getGameWebComponent().loadUrl(MessageFormat.format(messagesURL, mainActivity.getGameUserId()));
    }

    protected void onGameMenuFriendsSettingsButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(settingsURL);
    }

    protected void onGameMenuItemsShopButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(shopURL);
    }

    protected void onGameMenuItemsItemsButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(itemsURL);
    }

    protected void onGameMenuItemsBankButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(bankURL);
    }

    protected void onGameMenuItemsBoxButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(boxURL);
    }

    protected void onGameMenuItemsFatchocoboButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(fatchocoboURL);
    }

    protected void onGameMenuConfigButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(configURL);
    }

    protected void onGameMenuOtherCollectionsButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(collectionURL);
    }

    protected void onGameMenuOtherConfigButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(configURL);
    }

    protected void onGameMenuOtherHelpButtonClick(BaseGameActivity mainActivity) {
        mainActivity.getGameWebComponent().loadUrl(helpURL);
    }

    @Override
    public String topURL() {
        return topURL;
    }

    @Override
    public void registerCommand(CommandRegistry commandRegistry) {
        // Base registrations happen first. Each of the three path handlers registered under
        // "webqroom" returns null from getJsInterface.
        super.registerCommand(commandRegistry);
        commandRegistry.register("webqroom", "/reauthorize", new ReauthorizeHandler() {
            @Override
            public String getJsInterface() {
                return null;
            }
        });
        commandRegistry.register("webqroom", "/show_balance_button", new ShowBalanceButtonHandler() {
            @Override
            public String getJsInterface() {
                return null;
            }
        });
        // Purchases use the create-transaction and close-transaction endpoints on the game server,
        // together with the activity's HTTP client and login session handler.
        commandRegistry.register("webqroom", "/purchase_item", new PurchaseHandler(
                getActivity().getHttpClient(),
                getActivity().getLoginSessionHandler(),
                gameServerURL() + "/_ffjm_create_transaction",
                gameServerURL() + "/_ffjm_close_transaction"
        ) {
            @Override
            public String getJsInterface() {
                return null;
            }
        });
        // A second PurchaseHandler with the same endpoints is registered through the
        // single-argument overload, alongside the movie and footer commands.
        commandRegistry.register(new PurchaseHandler(
                getActivity().getHttpClient(),
                getActivity().getLoginSessionHandler(),
                gameServerURL() + "/_ffjm_create_transaction",
                gameServerURL() + "/_ffjm_close_transaction"
        ));
        commandRegistry.register(new PlayMovieCommand());
        commandRegistry.register(new DisableGameFooterCommand());
    }

    @Override
    public Session newLoginSessionHandler(BaseGameActivity baseGameActivity) {
        // The authorize and session endpoints are game-server paths. The override adds
        // button-state handling after the base success handling has run.
        return new AuthSession(baseGameActivity, gameServerURL() + "/_ffjm_authorize", gameServerURL() + "/_ffjm_session") {
            @Override
            protected void onCreateSessionSuccess(JSONObject response) {
                super.onCreateSessionSuccess(response);
                // optJSONObject returns null when buttonState is missing or is not an object, and
                // setButtonState then changes nothing.
                JSONObject buttonStates = response.optJSONObject(KEY_BUTTON_STATE);

                setButtonState(buttonStates);
            }
        };
    }

    /**
     * Applies server-sent enabled flags by key. For example, {"footer_event": false, "menu_shop":
     * true} disables footer button 4 and enables the shop menu button. Buttons whose keys are
     * absent keep their current state. buildGameFooter must have run first, because footer and
     * footerMenu are dereferenced.
     */
    private void setButtonState(JSONObject buttonStates) {
        if (buttonStates != null) {
            for (Iterator<String> iterator = buttonStates.keys(); iterator.hasNext();) {
                String buttonKey = iterator.next();
                Integer buttonId = buttonKey2IdMap.get(buttonKey);
                if (buttonId != null) {
                    // optBoolean gives false for any value it cannot read as true, so a malformed
                    // flag disables the button.
                    boolean enabled = buttonStates.optBoolean(buttonKey);
                    // The key prefix decides which inflated view is searched: footer_ keys go to
                    // the footer, and all others go to the popup menu content.
                    View parent = buttonKey.startsWith(BUTTON_KEYPREFIX_FOOTER) ? footer : footerMenu;
                    View button = parent.findViewById(buttonId);
                    button.setEnabled(enabled);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before buildGameFooter has run. Dismissing closes a
        // popup that would otherwise remain showing over the finishing activity.
        if (gameFooterMenuPopup != null && gameFooterMenuPopup.isShowing()) {
            gameFooterMenuPopup.dismiss();
        }
    }

    @Override
    public void onButtonOnGameHeaderClick() {
        super.onButtonOnGameHeaderClick();

        // Tapping the header also closes the menu popup, after the base handling.
        hideGameFooterMenu();
    }

	@Override
	public boolean isRemoteNotificationEnabled() {
		return true;
	}

	@Override
	public NotificationHandler newRemoteNotificationListener() {
		// The returned listener swaps in this app's status-bar icon, turns taps into page loads,
		// and adds sound, vibration and lights according to payload parameters.
		return new NotificationHandler() {
			@Override
			protected void displayOnNotificationArea(Context context,
					Intent intent, Payload payload, int iconId) {
				// The iconId argument is ignored; this app's notification drawable is used
				// instead.
				super.displayOnNotificationArea(context, intent, payload, R.drawable.ic_stat_notification);
			}
			
			@Override
			public void handleTapOnNotificationArea(Context context,
					Payload payload) {
				Map<String, String> params = payload.getParams();
				String callBackFunc = null;
				// call_back_func is treated as a path under the game server; for example, a value
				// of X loads gameServerURL() + "/X". Null params, a missing key or an empty value
				// load nothing.
				if(params != null) callBackFunc = params.get("call_back_func");
				if(callBackFunc != null && callBackFunc.length() > 0) getActivity().getGameWebComponent().loadUrl(gameServerURL() + "/" + callBackFunc);
			}

			@Override
	        protected Notification buildNotification(Notification notification, Payload payload) {
	        	Notification newNotification = super.buildNotification(notification, payload);
				Map<String, String> params = payload.getParams();
				if(params != null) {
					
					// Boolean.valueOf(String) is true only for "true" in any letter case, so a
					// missing or different value leaves that effect off.
					String sound = params.get("bell");
			    	String vibrate = params.get("vibrate");
			    	String light = params.get("light");
			    	if (Boolean.valueOf(sound)) newNotification.defaults |= Notification.DEFAULT_SOUND;
			    	// Vibration is set as an explicit pattern rather than DEFAULT_VIBRATE. Sound
			    	// and lights are OR-ed into defaults, so flags already set by the base builder
			    	// are kept.
			    	if (Boolean.valueOf(vibrate)) newNotification.vibrate = VIBRATE_SIMPLE;
			    	if (Boolean.valueOf(light)) newNotification.defaults |= Notification.DEFAULT_LIGHTS;
			    }
				return newNotification;
	        }
		};
	}

    /**
     * Hiding uses GONE, so the footer takes no space, and the web view's bottom margin drops to 0
     * so the page fills the freed area. Showing restores the margin saved in customizeGameView.
     * The setLayoutParams call is what makes the changed margin take effect.
     */
    public void enableGameFooter(boolean visible) {
        footer.setVisibility(visible ? View.VISIBLE : View.GONE);

        WebView webview = getActivity().getGameWebComponent().getWebView();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webview.getLayoutParams();
        if (visible) {
            layoutParams.bottomMargin = gameWebViewBottomMargin;
        } else {
            layoutParams.bottomMargin = 0;
        }
        webview.setLayoutParams(layoutParams);
    }

    @Override
    public double forceGCBoost() {
        return 1.3;
    }

    @Override
    public GameWebComponent newGameWebComponent(
            View webLayout, WebView webView, View indicator) {

        // FfjmGameWebComponent replaces the base component. The listener below captures this local
        // variable to read the component's loaded URL.
        GameWebComponent gameWebComponent =
                new FfjmGameWebComponent(getActivity(), webLayout, webView, indicator);
        // Reloads the top page once. The first time a page finishes loading at topURL() while the
        // component's loaded URL is also topURL(), it loads topURL() again. topPageLoaded is set
        // before that reload, so the reload's own onPageFinished does not trigger another one.
        gameWebComponent.addWebViewListener(new CustomWebViewClient.NoOpWebViewListener() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                if (!topPageLoaded && topURL().equals(url)) {
                    topPageLoaded = true;
                    if (topURL().equals(gameWebComponent.getLoadedUrl())) {
                        webView.loadUrl(topURL());
                    }
                }
            }
        });
        return gameWebComponent;
    }

    @Override
    public String loadingURL() {
        // The loading screen is an image from the app's assets, not a server page.
        return "file:///android_asset/loading.png";
    }

    @Override
    protected boolean isInGameURL(Uri uri, String domain) {
        // Adds the community host from the host config to the base rule. getHost() is null for
        // URIs without an authority, such as opaque ones, hence the check.
        return super.isInGameURL(uri, domain) || (uri.getHost() != null && uri.getHost().equals(communityDomain));
    }

    /**
     * Shared with the web view listener and never reset, so the top-page reload happens at most
     * once per instance.
     */
    private boolean topPageLoaded;

	@Override
	public GameSplashScreen newGameSplashScreen(BaseGameActivity baseGameActivity) {
		// The splash screen shows the game_splash drawable on a white background.
		return new GameSplashScreen(baseGameActivity) {
			@Override
			protected int drawableImageId() {
				return R.drawable.game_splash;
			}
	
			@Override
			protected int backgroundColor() {
				return Color.WHITE;
			}
		};
	}

	@Override
	public EulaView newMakeConfirmEULAPPScreen(BaseGameActivity baseGameActivity) {
		return new FfjmMakeConfirmEULAPPScreen(baseGameActivity);
	}


    @Override
    public boolean hardwareAccelerated() {
        return false;
    }
}
