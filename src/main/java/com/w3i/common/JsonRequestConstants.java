/*
 * Collects the endpoint URLs and the JSON key names used to build requests to, and read replies
 * from, the SDK's web services. URLS builds each endpoint once, in its static initializer, by
 * appending a service path to a host that a test-mode class may override. Every other nested class
 * only holds string constants, grouped by the request or reply object whose keys they name.
 * Several key values (Session, Messages, Violations, Log) repeat across groups. The UDIDs group's
 * Type and Value keys match the @SerializedName fields of the UDIDs list class.
 */
package com.w3i.common;

import java.lang.reflect.Field;

public class JsonRequestConstants
{


    /**
     * Private so that code outside this class cannot create an instance; the members are reached
     * only through the static nested classes.
     */
    private JsonRequestConstants()
    {

    }

	/**
	 * Holds the short key "SID" for the session id in an end-session call, which differs from the
	 * "SessionId" key in Session below.
	 */
	public static class EndSession
	{
		public static final String SESSION_ID = "SID";		
	}
    
    /**
     * All the final URLs are fixed when this class is first initialized, so a later change to
     * URL_HOST does not reach them.
     */
    public static class URLS
    {
    	/**
    	 * Left non-final so the static block can choose it. It must end with a slash because each
    	 * path is appended with no separator: a host "h/" plus "PublicServices/..." gives
    	 * "h/PublicServices/...".
    	 */
    	public static String URL_HOST = null;
    	/**
    	 * These are blank finals, so the compiler requires the static block to assign each one
    	 * exactly once on every path. That is why the assignments come after the try/catch rather
    	 * than inside it.
    	 */
    	public static final String APP_WAS_RUN;
    	public static final String ACTION_TAKEN;
    	public static final String APP_WAS_RUN_V2;
    	public static final String CREATE_SESSION;
    	
    	public static final String GET_QUALIFIED_OFFERS;
    	public static final String GET_DEVICE_HISTORY;
    	public static final String SAVE_OFFER_CLICK;
    	public static final String GET_DEVICE_BALANCE;
    	public static final String REDEEM_BALANCE;
    	public static final String GET_FEATURED_OFFER;
    	public static final String END_SESSION;

    	/**
    	 * The CTA endpoints and in-app purchase reporting are built from the same host as the
    	 * tracking and offer-wall endpoints.
    	 */
    	public static final String GET_CTA_OFFERS;
    	public static final String CTA_OFFER_CLICK;
    	public static final String IN_APP_PURCHASE;

    	
        static
        {
            // The default host, kept if the test class is absent or fails at any step below.
            String host ="https://api.sdk.example/";
            
            // A test build may supply its own host through a static URL_HOST field
            try
            {
            	// Class.forName throws ClassNotFoundException when no such class is on the
            	// classpath. That lands in the empty catch and leaves the default host in place.
            	Class<?> classObject = Class.forName("com.test.TestMode");
            	// Creating an instance runs the class's constructor, which needs an accessible
            	// no-argument constructor. Any exception here also skips the field lookup.
            	classObject.newInstance();
            	for(Field field : classObject.getDeclaredFields())
    	        {
            		// Only a field named exactly URL_HOST is used, and the first match ends the
            		// loop.
            		if(field.getName().equals("URL_HOST"))
            		{
            		    field.setAccessible(true);
            			// get(null) reads a static field. An instance field would throw, and a
            			// non-String value would fail the cast; both are caught below and leave
            			// host unchanged. The field may still hold null, which is handled next.
            			host =(String) field.get(null);
            			break;
            		}
    	        }
            }
            catch(Exception e)
            {
            }
            // Covers a test field that held null by falling back to the default host, so URL_HOST
            // is never null after this block.
            if(host != null)           
            {
            	URL_HOST = host;
            }
            else
            {
            	URL_HOST = "https://api.sdk.example/";
            }
            
            // The tracking endpoints all sit under MobileTrackingApiRestV1.svc, and each path ends
            // in Get or Put.
            APP_WAS_RUN = URL_HOST + "PublicServices/MobileTrackingApiRestV1.svc/AppWasRun/Put";
            ACTION_TAKEN = URL_HOST + "PublicServices/MobileTrackingApiRestV1.svc/ActionTaken/Put";
            APP_WAS_RUN_V2 = URL_HOST + "PublicServices/MobileTrackingApiRestV1.svc/AppWasRunV2/Put";
            CREATE_SESSION = URL_HOST + "PublicServices/MobileTrackingApiRestV1.svc/Session/Get";
            
            // The offer-wall endpoints share the AfppApiRestV1.svc service path.
            GET_QUALIFIED_OFFERS = URL_HOST + "PublicServices/AfppApiRestV1.svc/Offer/Qualified/Get";
            GET_DEVICE_HISTORY = URL_HOST + "PublicServices/AfppApiRestV1.svc/Device/Offer/History/Get";
            SAVE_OFFER_CLICK = URL_HOST + "PublicServices/AfppApiRestV1.svc/Device/Offer/Click/Put";
            GET_DEVICE_BALANCE = URL_HOST + "PublicServices/AfppApiRestV1.svc/Device/Balance/Available/Get";
            REDEEM_BALANCE = URL_HOST + "PublicServices/AfppApiRestV1.svc/Device/Balance/Redeem/Put";
    		GET_FEATURED_OFFER = URL_HOST + "PublicServices/AfppApiRestV1.svc/Offer/Featured/Get";
    		
    		END_SESSION = URL_HOST + "PublicServices/MobileTrackingApiRestV1.svc/Session/End/Put";
    		
    		// CTA offers use their own CtaApiRestV1.svc service, with qualified-offer and click
    		// paths that mirror the offer-wall ones.
    		GET_CTA_OFFERS = URL_HOST + "PublicServices/CtaApiRestV1.svc/Offer/Qualified/Get";
    		CTA_OFFER_CLICK = URL_HOST + "PublicServices/CtaApiRestV1.svc/Device/Offer/Click/Put";
    		IN_APP_PURCHASE = URL_HOST + "PublicServices/MobileTrackingApiRestV1.svc/InAppPurchase/Put";
        }
    }

    /**
     * The numbered strings are values for the TYPE key of a device-identifier entry, paired with a
     * VALUE key inside the array named by UDID.
     */
    public class UDIDs
    {
        public static final String DEVICE_ID = "3";
        public static final String ANDROID_ID = "4";
        public static final String SERIAL_NUMBER = "5";
        public static final String WLAN_MAC = "6";
        public static final String W3I_DEVICE_ID = "7";

        public static final String UDID = "UDIDs";
        public static final String TYPE = "Type";
        public static final String VALUE = "Value";
    }

    /**
     * Changing a shared key such as Session, Messages, Violations or Log here does not change the
     * copies in the other groups.
     */
    public class CreateSession
    {
        public static final String APP_ID = "AppId";
        public static final String IS_HACKED = "IsHacked";
        public static final String OS_VERSION = "OSVersion";
        public static final String DEVICE_ID = "W3iDeviceId";
        public static final String UDIDS = "UDIDs";
        public static final String DEVICE_GENERATION_INFO = "DeviceGenerationInfo";
        public static final String IS_USING_SDK = "IsUsingSdk";
        public static final String IS_ON_CELLULAR = "IsOnCellular";
        public static final String PUBLISHER_SDK_VERSION = "PublisherSDKVersion";
        public static final String IS_OFFERWALL_ENABLED = "IsAfppOfferwallEnabled";
        public static final String PREVIOUS_SESSION_ID = "PreviousSessionId";
        public static final String PREVIOUSE_SESSION_END_TIME = "PreviousSessionEndTimeUtc";
        public static final String PUBLISHER_USER_ID = "PublisherUserId";

        public static final String SESSION = "Session";
        public static final String MESSAGES = "Messages";
        public static final String VIOLATIONS = "Violations";
        public static final String LOG = "Log";

    }

    public class AppWasRun
    {
        public static final String APP_ID = "AppId";
        public static final String IS_HACKED = "IsHacked";
        public static final String IS_FIRST_RUN = "IsFirstRun";
        public static final String UDIDS = "UDIDs";
    }

    /**
     * Keeps AppWasRun's four base keys and adds the device id, referral input keys and the
     * media-buy and client IP fields.
     */
    public class AppWasRunV2
    {
        public static final String APP_ID = "AppId";
        public static final String IS_HACKED = "IsHacked";
        public static final String IS_FIRST_RUN = "IsFirstRun";
        public static final String UDIDS = "UDIDs";

        public static final String DEVICE_ID = "W3iDeviceId";

        /**
         * CAMPAIGN to TERM below name the same five fields that AndroidMarketInputs spells with
         * utm_ prefixes.
         */
        public static final String ANDROID_MARKET_INPUTS = "AndroidMarketReferralInputs";

        public static final String CAMPAIGN = "Campaign";
        public static final String CONTENT = "Content";
        public static final String MEDIUM = "Medium";
        public static final String SOURCE = "Source";
        public static final String TERM = "Term";

        public static final String MEDIA_BUY_URL = "MediaBuyConversionUrl";
        public static final String CLIENT_IP = "ClientIp";
    }

    /**
     * Reports an action by its id, using the same IsHacked and UDIDs keys as AppWasRun.
     */
    public class ActionTaken
    {
        public static final String ACTION_ID = "ActionId";
        public static final String IS_HACKED = "IsHacked";
        public static final String UDIDS = "UDIDs";
    }
    
    /**
     * Keys of a single violation entry: its type, its message and the entity it refers to.
     */
    public class Violation
    {
    	public static final String TYPE = "Type";
    	public static final String MESSAGE = "Message";
    	public static final String ENTITY = "Entity";
    }
    

    /**
     * These lowercase utm_ names differ from the capitalized Campaign/Content/Medium/Source/Term
     * keys in AppWasRunV2.
     */
    public class AndroidMarketInputs
    {
        public static final String SOURCE = "utm_source";
        public static final String MEDIUM = "utm_medium";
        public static final String TERM = "utm_term";
        public static final String CONTENT = "utm_content";
        public static final String CAMPAIGN = "utm_campaign";
    }
    
    public class Session
    {
    	public static final String SESSION_ID = "SessionId";
    }
    
	/**Constants for GetQualified Offers Service*/
	public class GetQualifiedOffers
	{
		public static final String SESSION = "Session";
		public static final String MESSAGES = "Messages";
		public static final String VIOLATIONS = "Violations";
		public static final String TOTAL_OFFER_COUNT = "TotalOfferCount";
		public static final String OFFERS = "Offers";
		public static final String SORT_DIRECTION = "SortDirection";
		public static final String SORT_COLUMN = "SortColumn";
		
		/**
		 * OFFER_INDEX_START and OFFER_INDEX_STOP bound a range of offers, while TOTAL_OFFER_COUNT
		 * names the key for the overall count.
		 */
		public static final String OFFER_INDEX_START = "OfferIndexStart";
		public static final String OFFER_INDEX_STOP = "OfferIndexStop";
		
		public static final String INPUTS = "GetQualifiedOffersInputs";
	}
	
	/**
	 * Several values here (Id, DisplayName, SmallIconUrl, PurchasePrice) match keys in GetHistory
	 * and CTAOffer.
	 */
	public class Offer
	{
		public static final String ID = "Id";
		public static final String DISPLAY_NAME = "DisplayName";
		public static final String SHORT_CONVERTION_ACTION_MESSAGE = "ShortConversionActionMessage";
		public static final String FULL_CONVERTION_ACTION_MESSAGE = "FullConversionActionMessage";
		public static final String PURCHASE_PRICE = "PurchasePrice";
		public static final String PUBLISHER_PAYOUT_AMOUNT = "PublisherPayoutAmount";
		public static final String LARGE_ICON_URL = "LargeIconUrl";
		public static final String SMALL_ICON_URL = "SmallIconUrl";
		public static final String IS_FEATURED = "IsFeatured";
	}
	
	/**
	 * Mixes list-level keys (counts, sort, index range) with per-entry history keys such as
	 * Earnings, ClickDateUtc and Status in one group.
	 */
	public class GetHistory
	{
		public static final String SESSION = "Session";
		public static final String MESSAGES = "Messages";
		public static final String VIOLATIONS = "Violations";
		public static final String TOTAL_OFFER_COUNT = "TotalOfferCount";
		public static final String OFFERS = "Offers";
		public static final String SORT_DIRECTION = "SortDirection";
		public static final String SORT_COLUMN = "SortColumn";
		
		public static final String OFFER_INDEX_START = "OfferIndexStart";
		public static final String OFFER_INDEX_STOP = "OfferIndexStop";
		public static final String SMALL_ICON_URL = "SmallIconUrl";
		public static final String DISPLAY_NAME = "DisplayName";
		public static final String SHORT_DESCRIPTION = "ShortDesciption";
		public static final String EARNINGS = "Earnings";
		public static final String DEVICE_PAYOUT_CURRENCY = "DevicePayoutCurrency";
		public static final String PURCHASE_PRICE = "PurchasePrice";
		public static final String CLICK_DATE = "ClickDateUtc";
		public static final String STATUS = "Status";
		public static final String DISPLAY_STATUS = "DisplayStatus";
		public static final String ID = "Id";
	}
	
	
	/**
	 * Besides the shared reply keys, this holds click inputs (offer id, publisher currency id) and
	 * the URLs and messages tied to the click.
	 */
	public class SaveOfferClick
	{
		public static final String SESSION = "Session";
		public static final String MESSAGES = "Messages";
		public static final String VIOLATIONS = "Violations";
		
		public static final String OFFER_ID = "OfferId";
		public static final String PUBLISHER_CURRENCY_ID = "PublisherCurrencyId";
		public static final String ACTION_URL = "ActionUrl";
		public static final String VIDEO_URL = "VideoUrl";
		
		public static final String SHORT_CONVERTION_ACTION_MESSAGE = "ShortConversionActionMessage";
		public static final String FULL_CONVERTION_ACTION_MESSAGE = "FullConversionActionMessage";
		
		public static final String REDIRECT_URL = "RedirectUrl";
	}
	
	/**
	 * Keys of a publisher currency entry, including its payout amount and whether it is the
	 * default currency.
	 */
	public class PublisherCurrency
	{
		public static final String DISPLAY_NAME = "DisplayName";
		public static final String ID = "Id";
		public static final String DEVICE_PAYOUT_AMOUNT = "DevicePayoutAmount";
		public static final String EXTERNAL_CURRENCY_ID = "ExternalCurrencyId";
		public static final String IS_DEFAULT = "IsDefault";
	}
	
	/**
	 * The balance reply carries both the current balance time and the previous one alongside the
	 * Balances collection.
	 */
	public class GetDeviceBalance
	{
		/**Constants for GetDeviceBalance Service*/
		public static final String SESSION = "Session";
		public static final String MESSAGES = "Messages";
		public static final String VIOLATIONS = "Violations";
		public static final String BALANCES = "Balances";
		public static final String BALANCE_DATE_TIME = "BalanceDateTime";
		public static final String PREVIOUS_BALANCE_DATE_TIME = "PreviousBalanceDateTime";
	}
	
	/**
	 * Keys of one balance entry: id, display name, external currency id and amount.
	 */
	public class Balance
	{
		public static final String ID = "Id";
		public static final String DISPLAY_NAME = "DisplayName";
		public static final String EXTERNAL_CURRENCY_ID = "ExternalCurrencyId";
		public static final String AMOUNT = "Amount";
	}
	
	
	/**
	 * Holds the same three key values as Message; each class can be changed without affecting the
	 * other.
	 */
	public class Log
	{
		public static final String DISPLAY_NAME = "DisplayName";
		public static final String DISPLAY_TEXT = "DisplayText";
		public static final String REFERENCE_NAME = "ReferenceName";
	}
	
	public class Message
	{
		public static final String DISPLAY_NAME = "DisplayName";
		public static final String DISPLAY_TEXT = "DisplayText";
		public static final String REFERENCE_NAME = "ReferenceName";
	}
	
	/**
	 * Redeeming returns a receipt id and a balance time in addition to the shared reply keys.
	 */
	public class RedeemBalance
	{
		/**Constants for RedeemBalance Service*/
		public static final String SESSION = "Session";
		public static final String MESSAGES = "Messages";
		public static final String VIOLATIONS = "Violations";
		public static final String BALANCE_DATE_TIME = "BalanceDateTime";
		public static final String RECEIPT_ID = "ReceiptId";
	}
	
	/**
	 * OfferFull names the featured offer itself; the MessageBox keys name the title and
	 * description text shown with it.
	 */
	public class GetFeaturedOffer
	{
		public static final String SESSION = "Session";
		public static final String MESSAGES = "Messages";
		public static final String VIOLATIONS = "Violations";
		
		public static final String OFFER_FULL = "OfferFull";
		
		public static final String MSG_BOX_TITLE = "MessageBoxTitle";
		public static final String MSG_BOX_DESCRIPTION = "MessageBoxDescription";
	}


	/**
	 * OfferId sits next to the Offers collection key in this group.
	 */
	public class GetCTAOffers
	{
		public static final String SESSION = "Session";
		public static final String OFFERS = "Offers";

		public static final String OFFER_ID = "OfferId";

		public static final String MESSAGES = "Messages";
		public static final String VIOLATIONS = "Violations";
		public static final String LOG = "Log";
	}
	
	public class CTAOfferClick
	{
		public static final String SESSION = "Session";
		public static final String OFFER_ID = "OfferId";
		/**
		 * The key value is "ParentOfferId", although the constant is named PARENT_OFFER.
		 */
		public static final String PARENT_OFFER="ParentOfferId";
		public static final String REDIRECT_URL = "RedirectUrl";
		public static final String MESSAGES = "Messages";
		public static final String VIOLATIONS = "Violations";
		public static final String LOG = "Log";
	}

	public class CTAOffer
	{
		public static final String ID = "Id";
		public static final String DISPLAY_NAME = "DisplayName";
		public static final String LARGE_ICON_URL = "LargeIconUrl";
		public static final String SMALL_ICON_URL = "SmallIconUrl";
		/**
		 * Same value as Offer.SHORT_CONVERTION_ACTION_MESSAGE despite the shorter constant name.
		 */
		public static final String SHORT_CONVERTION_MESSAGE = "ShortConversionActionMessage";
		public static final String PURCHASE_PRICE = "PurchasePrice";
	}

	
	/**
	 * Keys of an in-app purchase report: store product and transaction ids, transaction time,
	 * quantity, unit cost, currency locale and a success flag, plus the shared reply keys.
	 */
	public class InAppBilling
	{
		public static final String SESSION = "Session";
		public static final String MESSAGES = "Messages";
		public static final String VIOLATIONS = "Violations";
		public static final String LOG = "Log";
		
		public static final String STORE_PRODUCT_ID = "StoreProductId";
		public static final String PRODUCT_TITLE = "ProductTitle";
		public static final String QUANTITY = "Quantity";
		public static final String STORE_TRANSACTION_ID = "StoreTransactionId";
		public static final String STORE_TRANSACTION_TIME = "StoreTransactionTimeUtc";
		public static final String COST_PER_ITEM = "CostPerItem";
		public static final String CURRENCY_LOCALE = "CurrencyLocale";
		public static final String IS_SUCCESSFUL = "IsSuccessful";
	}
}
