/*
 * Turns bank and in-app-purchase lifecycle calls into named analytics events and sends them
 * through one analytics activity, created at construction or on deserialization. Each public
 * report method builds an optional per-event JSON payload and hands it to reportEvent. That method
 * starts from base fields (store identity when isCredit, the visit id, a replay flag), then
 * overlays the persistent payload and finally the per-event payload, with later keys winning.
 * start() creates a visit id if none exists and stop() clears it along with the persistent
 * payload, so events sent between the two share one id. JSON and reporting failures are caught and
 * passed to Logger instead of reaching callers.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.android.analytics.internal.AnalyticsEvent;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.util.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BankAnalyticsManager implements IBankAnalyticsManager {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Sink for every event. It is rebuilt in init and readObject rather than serialized, since
	 * writeObject stores only the flags and strings.
	 */
	private IAnalyticsActivity analytics;
	/**
	 * When true, events carry the fixed store id and version fields, and start/stop also emit
	 * IAPSHOW and IAPCLOSE.
	 */
	protected boolean isCredit;
	/**
	 * Adds "replay": true to each event. It is set at construction and not written by writeObject,
	 * so a deserialized instance has it false.
	 */
	protected boolean replay;
	/**
	 * Visit id added to every event while non-null; set by a constructor or startVisit, cleared by
	 * stop.
	 */
	protected String storvisitid = null;
	/**
	 * Fields merged into every event after the base fields and before the per-event payload. It is
	 * replaced by setPayloadJson, cleared by stop, and serialized as its JSON text.
	 */
	JSONObject persistentPayload = null;
	/**
	 * Shared by all instances as the random source for visit ids.
	 */
	private static SecureRandom random = new SecureRandom();
	/**
	 * Seconds precision with no zone suffix. The static block below makes the output UTC. Shared by
	 * all instances, so each use formats under its lock.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	static {
		// Event timestamps are formatted in UTC
		dateFormat.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
	}

	@Override
	public String getStorVisitId() {
		return storvisitid;
	}
	
	@Override
	public boolean isReplay() {
		return replay;
	}
	
	/**
	 * Defaults isCredit to true and starts with no visit id, so start() will generate one.
	 */
	public BankAnalyticsManager(boolean replay) {
		init(true, null, replay);
	}

	public BankAnalyticsManager(boolean isCredit, boolean replay) {
		init(isCredit, null, replay);
	}
	
	public BankAnalyticsManager(boolean credit, String storvisitid, boolean replay) {
		init(credit, storvisitid, replay);
	}

	/**
	 * Shared by all constructors. State is set first, then the analytics activity is created and
	 * resumed, so it is resumed before any event can be reported.
	 */
	protected void init(boolean isCredit, String storvisitid, boolean replay) {

		this.isCredit = isCredit;
		this.storvisitid = storvisitid;
		this.replay = replay;
		
		analytics = Ralnevan.getInstance().newAnalyticsActivity("BankAnalytics");
		analytics.onResume();
	}
		
    protected void reportEvent(String eventName, JSONObject payload) {
		try {
			String payloadData = "";
			if (storvisitid != null) payloadData += "\"storvisitid\":\"" + storvisitid + "\"";
			JSONObject eventData;
			// Example: isCredit true and storvisitid "k3" give the text {"storid":"MobacoinBank",
			// "storver":1.0, "storvisitid":"k3"}. With no visit id the id part and comma are left
			// out, and a non-credit instance with no id parses "{}".
			if (isCredit) {
				String credit = "\"storid\":\"MobacoinBank\", \"storver\":1.0";
				// The separator is added only when an id follows, which keeps the concatenated
				// text valid JSON.
				if (storvisitid != null) credit += ", ";
				eventData = new JSONObject("{" + credit + payloadData + "}");
			} else {
				eventData = new JSONObject("{"+payloadData+"}");
			}

			if (replay) eventData.put("replay", true);

			// Order matters: persistent fields may overwrite base fields such as storid or replay,
			// and per-event fields overwrite both, so a per-event "sku" beats a persistent one.
			mergeInto(eventData, persistentPayload);
			mergeInto(eventData, payload);

			if (analytics != null) {
				analytics.report(new AnalyticsEvent(eventName, eventData));
			}
		} catch (IEventReporter.EventReportException e) {
			// Both failure kinds end here: the event is dropped and the caller sees no exception.
			Logger.errorThrowable("BankAnalyticsManager", "Error reporting revenue event:", e);
		} catch (JSONException je) {
			Logger.errorThrowable("BankAnalyticsManager", "Error creating revenue event:", je);
		}
    }

	
    /**
     * Copies each key of from into to with put, overwriting keys already present; a null source
     * changes nothing. Keys are cast to String because keys() is used as a raw Iterator.
     */
    private static void mergeInto(JSONObject to, JSONObject from) throws JSONException {
		if (from != null) {
			Iterator it = from.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				to.put(key, from.get(key));
			}
		}
    }
   

	// Java serialization *****************************************
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Write order defines the stream format; readObject must read the same three values in the
		// same order.
		out.writeBoolean(isCredit);
		out.writeObject(storvisitid);
		// Stored as JSON text, and null stays null, so readObject can tell an absent payload from
		// an empty one.
		out.writeObject(persistentPayload == null ? null : persistentPayload.toString());
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Constructors do not run during deserialization, so the analytics activity is recreated
		// and resumed here as init would do.
		analytics = Ralnevan.getInstance().newAnalyticsActivity("BankAnalytics");
		analytics.onResume();
		isCredit=in.readBoolean();
		storvisitid = (String)in.readObject();
		String payloadJSONStr = (String)in.readObject();
		try {
			persistentPayload = payloadJSONStr == null ? null : new JSONObject(payloadJSONStr);
		} catch (JSONException e) {
			e.printStackTrace();
			// A payload that no longer parses fails the whole deserialization as an IOException.
			throw new IOException("Deserialization failed: " + e.getMessage());
		}
	}
	
	// JSON payload that can be set after construction
	@Override
	public void setPayloadJson(JSONObject payload) {
		// Kept by reference and merged into every later event until replaced or until stop()
		// clears it.
		persistentPayload = payload;
	}
	
	// Public interface *****************************************
	@Override
	public void startVisit() {
		// 128 random bits written in base 36: the value lies in 0 to 2^128-1, so the id has at
		// most 25 characters, since 36^25 exceeds 2^128. Leading zeros are not printed, so lengths
		// vary.
		storvisitid = new BigInteger(128, random).toString(36);
	}
	
	@Override
	public void start() {
		// An id given to a constructor or left by an earlier startVisit is kept; only a missing
		// one is generated.
		if (storvisitid == null) startVisit();
		if (isCredit) reportIapShow();
	}
	
	@Override
	public void stop() {
		// IAPCLOSE is sent before the id and payload are cleared, so it still carries them.
		if (isCredit) reportIapClose();
		persistentPayload = null;
		// From here on, events carry no visit id until start() or startVisit() sets a new one.
		storvisitid = null;
	}
	
	@Override
	public void reportIapShow() {
		reportEvent("IAPSHOW", null);
	}
   
	@Override
	public void reportIapClose() {
		reportEvent("IAPCLOSE", null);
	}
	
	@Override
	public void reportIapIntentShow() {
		reportEvent("IAPINTENTSHOW", null);
	}
	
	@Override
	public void reportIapIntentShowFail(String errorId) {
		reportErrorEvent("IAPINTENTSHOWFAIL", errorId);
	}
   
	@Override
	public void reportIapIntentOk(BankCreditItem item) {
		reportEvent("IAPINTENTOK", itemToJson(item));
	}
	
	@Override
	public void reportIapShowFail(String errorId) {
		reportErrorEvent("IAPSHOWFAIL", errorId);
	}
   
	/**
	 * Builds the item payload shared by the IAPINTENTOK, IAPINTEREST, IAPINTENTCNCL, IAPSUCCESS
	 * and IAPFAIL reports.
	 */
	private static JSONObject itemToJson(BankCreditItem item) {
		JSONObject payload = null;
		try {
			// A null item still yields an empty object, so the event goes out with only base and
			// persistent fields.
			if (item == null) {
				Logger.error("BankAnalyticsManager", "No item available for analytics event");
				payload = new JSONObject();
			} else {
				// Null getters become "" because org.json's put with a null value removes the key;
				// this keeps all five keys present.
				String sku = item.getSku() != null ? item.getSku() : "";
				String itemamt = item.getValue() != null ? item.getValue() : "";
				String amt = item.getPrice() != null ? item.getPrice() : "";
				String cur = item.getCurrency() != null ? item.getCurrency() : "";

				payload = (new JSONObject())
					.put("sku", sku)
					.put("vcur", "MobaCoin")
					.put("itemamt", itemamt)
					.put("amt", amt)
					.put("cur", cur);
			}
		} catch (JSONException je) {
			// On failure payload stays null, and reportEvent treats that as no extra fields.
			Logger.errorThrowable("BankAnalyticsManager", "Error creating JSONObject", je);
		}
		return payload;
	}
	
	@Override
	public void reportIapInterest(BankCreditItem item) {
		reportEvent("IAPINTEREST", itemToJson(item));
	}

	@Override
	public void reportIapIntentCncl(BankCreditItem item) {
		reportEvent("IAPINTENTCNCL", itemToJson(item));
	}
   
	@Override
	public void reportIapSuccess(BankCreditItem item) {
		reportEvent("IAPSUCCESS", itemToJson(item));
	}

	@Override
	public void reportIapFail(BankCreditItem item) {
		reportEvent("IAPFAIL", itemToJson(item));
	}
	
	@Override
	public void reportBankBalanceButtonClick() {
		reportEvent("BANKBALANCEBUTTONCLICK", null);
	}

	@Override
	public void reportBankRalnevanHomeBankClick() {
		reportEvent("MOBAGEHOMEBANKCLICK", null);
	}

	@Override
	public void reportBankNeedMobaDlgShow() {
		reportEvent("NEEDMOBADLGSHOW", null);
	}

	@Override
	public void reportBankNeedMobaSentToBank() {
		reportEvent("NEEDMOBASENTTOBANK", null);
	}
   	
	@Override
	public void reportNgIabReceived(String orderId, Date orderTime) {
		try {
			String formattedTime;
			// SimpleDateFormat is not thread-safe and this instance is static, so formatting runs
			// under its monitor; the text has the pattern yyyy-MM-dd HH:mm:ss in UTC.
			synchronized (dateFormat) { formattedTime = dateFormat.format(orderTime); }
			JSONObject payload = (new JSONObject())
				.put("orderid", orderId)
				.put("orderts", formattedTime);
			reportEvent("NGIABRECEIVED", payload);
		} catch (JSONException je) {
			Logger.errorThrowable("BankAnalyticsManager", "Error creating JSONObject", je);
		}
   	}

	@Override
	public void reportNgNilReceipt(String msg) {
		reportErrorEvent("NGNILRECEIPT", msg);
	}

	@Override
	public void reportNgNilReceipt2(String msg) {
		reportErrorEvent("NGNILRECEIPT2", msg);
	}

	@Override
	public void reportMobaReceivedTxn() {
		reportEvent("MOBARECEIVEDTXN", null);
	}

	@Override
	public void reportMobaForwardedTxn() {
		reportEvent("MOBAFORWARDEDTXN", null);
	}
	
	@Override
	public void reportMobaForwardedTxnOk() {
		reportEvent("MOBAFORWARDEDTXNOK", null);
	}

	@Override
	public void reportMobaCreditFailed(String errCode) {
		reportErrorEvent("MOBACREDITFAILED", errCode);
	}
	
	@Override
	public void reportMobaRetryTxn2() {
		reportEvent("MOBARETRYTXN2", null);
	}

	@Override
	public void reportMobaForwardedTxn2() {
		reportEvent("MOBAFORWARDEDTXN2", null);
	}

	@Override
	public void reportMobaIap2Ok() {
		reportEvent("MOBAIAP2OK", null);
	}

	@Override
	public void reportMobaIap2Failed(String errCode) {
		reportErrorEvent("MOBAIAP2FAILED", errCode);
	}

	@Override
	public void reportMobaIabAckValid(String orderId, Date orderTime) {
		try {
			String formattedTime;
			// Same locked UTC formatting as reportNgIabReceived, with only the event name
			// differing.
			synchronized (dateFormat) { formattedTime = dateFormat.format(orderTime); }
			JSONObject payload = (new JSONObject())
				.put("orderid", orderId)
				.put("orderts", formattedTime);
			reportEvent("MOBAIABACKVALID", payload);
		} catch (JSONException je) {
			Logger.errorThrowable("BankAnalyticsManager", "Error creating JSONObject", je);
		}
	}
	 
	@Override
	public void reportMobaIabAckInvalid(String orderId, Date orderTime) {
		try {
			String formattedTime;
			// Same locked UTC formatting; the payload keys match the valid-ack report.
			synchronized (dateFormat) { formattedTime = dateFormat.format(orderTime); }
			JSONObject payload = (new JSONObject())
				.put("orderid", orderId)
				.put("orderts", formattedTime);
			reportEvent("MOBAIABACKINVALID", payload);
		} catch (JSONException je) {
			Logger.errorThrowable("BankAnalyticsManager", "Error creating JSONObject", je);
		}
	}

	@Override
	public void reportMobaNilReceipt(String msg) {
		reportErrorEvent("MOBANILRECEIPT", msg);
	}

	@Override
	public void reportMobaNilReceipt2(String msg) {
		reportErrorEvent("MOBANILRECEIPT2", msg);
	}

	@Override
	public void reportMobaNilReceipt3(String msg) {
		reportErrorEvent("MOBANILRECEIPT3", msg);
	}

	@Override
	public void reportMobaIapIntentOk(String mopId, String sku, String vcur, String itemamt) {
		try {
			// A null argument drops its key from the payload, because put with null removes the
			// mapping.
			JSONObject payload = new JSONObject()
				.put("pymntmd", mopId)
				.put("sku", sku)
				.put("vcur", vcur)
				.put("itemamt", itemamt);
			reportEvent("MOBAIAPINTENTOK", payload);
		} catch (JSONException je) {
			Logger.errorThrowable("BankAnalyticsManager", "Error creating JSONObject", je);
		}
	}
	
	@Override
	public void reportMobaIapIntentCncl(String mopId, String sku, String vcur, String itemamt) {
		try {
			JSONObject payload = new JSONObject()
				.put("pymntmd", mopId)
				.put("sku", sku)
				.put("vcur", vcur)
				.put("itemamt", itemamt);
			reportEvent("MOBAIAPINTENTCNCL", payload);
		} catch (JSONException je) {
			Logger.errorThrowable("BankAnalyticsManager", "Error creating JSONObject", je);
		}
	}
	
	@Override
	public void reportOpenTransactionOk(String transactionId, String sku) {
		reportTransactionEvent("OPENTRANSACTIONOK", transactionId, sku);
	}
	
	@Override
	public void reportAuthorizeTransactionOk(String transactionId, String sku) {
		reportTransactionEvent("AUTHORIZETRANSACTIONOK", transactionId, sku);
	}
	
	@Override
	public void reportCancelTransactionOk(String transactionId, String sku) {
		reportTransactionEvent("CANCELTRANSACTIONOK", transactionId, sku);
	}
	
	@Override
	public void reportCloseTransactionOk(String transactionId, String sku) {
		reportTransactionEvent("CLOSETRANSACTIONOK", transactionId, sku);
	}
	
	@Override
	public void reportContinueTransactionOk(String transactionId, String sku) {
		reportTransactionEvent("CONTINUETRANSACTIONOK", transactionId, sku);
	}
	
	@Override
	public void reportCreateTransactionLocked(String transactionId, BillingItem item, String source) {
		// A null or empty id leaves out the transactionId key instead of sending an empty value;
		// both branches otherwise send the same sku and comment.
		if (transactionId != null && transactionId.length() > 0) {
			try {
				JSONObject payload = new JSONObject()
					.put("transactionId", transactionId)
					.put("sku", itemSku(item))
					.put("comment", source);
				reportEvent("CREATETRANSACTIONLOCKED", payload);
			} catch (JSONException je) {
				Logger.errorThrowable("BankAnalyticsManager", "Error creating JSONObject", je);
			}
		} else {
			try {
				JSONObject payload = new JSONObject()
					.put("sku", itemSku(item))
					.put("comment", source);
				reportEvent("CREATETRANSACTIONLOCKED", payload);
			} catch (JSONException je) {
				Logger.errorThrowable("BankAnalyticsManager", "Error creating JSONObject", je);
			}			
		}
	}
	

	@Override
	public void reportCreateTransactionOk(String transactionId, String sku) {
		reportTransactionEvent("CREATETRANSACTIONOK", transactionId, sku);
	}

	@Override
	public void reportOpenTransactionFail(String transactionId, String sku, String errCode) {
		reportTransactionErrorEvent("OPENTRANSACTIONFAIL", transactionId, sku, errCode);
	}
	
	@Override
	public void reportAuthorizeTransactionFail(String transactionId, String sku, String errCode) {
		reportTransactionErrorEvent("AUTHORIZETRANSACTIONFAIL", transactionId, sku, errCode);
	}
	
	@Override
	public void reportCancelTransactionFail(String transactionId, String sku, String errCode) {
		reportTransactionErrorEvent("CANCELTRANSACTIONFAIL", transactionId, sku, errCode);
	}
	
	@Override
	public void reportCloseTransactionFail(String transactionId, String sku, String errCode) {
		reportTransactionErrorEvent("CLOSETRANSACTIONFAIL", transactionId, sku, errCode);
	}
	
	@Override
	public void reportContinueTransactionLocked(String transactionId) {
		try {
			JSONObject payload = new JSONObject()
				.put("transactionId", transactionId);
			reportEvent("CONTINUETRANSACTIONLOCKED", payload);
		} catch (JSONException je) {
			Logger.errorThrowable("BankAnalyticsManager", "Error creating JSONObject", je);
		}
	}
	
	@Override
	public void reportContinueTransactionFail(String transactionId, String sku, String errCode) {
		reportTransactionErrorEvent("CONTINUETRANSACTIONFAIL", transactionId, sku, errCode);
	}
	
	@Override
	public void reportCreateTransactionFail(String transactionId, String sku, String errCode) {
		reportTransactionErrorEvent("CREATETRANSACTIONFAIL", transactionId, sku, errCode);
	}

	@Override
	public void reportContinueTransactionCancel(String transactionId, String sku) {
		reportTransactionEvent("CONTINUETRANSACTIONCANCEL", transactionId, sku);
	}

	@Override
	public void reportCreateTransactionCancel(String transactionId, String sku) {
		reportTransactionEvent("CREATETRANSACTIONCANCEL", transactionId, sku);
	}

	@Override
	public void reportContinueTransactionConfirm(String transactionId, String sku) {
		reportTransactionEvent("CONTINUETRANSACTIONCONFIRM", transactionId, sku);
	}
	
	@Override
	public void reportIapPurchState(String msg, String state, String payload) {
		try {
			// All three values are strings; the key named "payload" is just a field of this event
			// and is separate from the persistent payload.
			JSONObject postData = (new JSONObject())
				.put("msg", msg)
				.put("state", state)
				.put("payload", payload);
			reportEvent("IAPPURCHSTATE", postData);
		} catch (JSONException je) {
			Logger.errorThrowable("BankAnalyticsManager", "Error creating JSONObject", je);
		}
	}

	@Override
	public void reportIapPurchStateBlgSvc(String state) {
		reportMessageEvent("IAPPURCHSTATEBLGSVC", state);
	}

	@Override
	public void reportIapPurchStateRspHndlrOk(String msg) {
		reportMessageEvent("IAPPURCHSTATERSPHNDLROK", msg);
	}

	@Override
	public void reportIapPurchStateRspHndlrFail(String errCode) {
		reportErrorEvent("IAPPURCHSTATERSPHNDLRFAIL", errCode);
	}

	@Override
	public void reportIapNotify(String notifyId) {
		reportPairEvent("IAPNOTIFY", "notifyId", notifyId);
	}

	@Override
	public void reportIapNotifyBlgSvc(String msg) {
		reportMessageEvent("IAPNOTIFYBLGSVC", msg);
	}

	@Override
	public void reportIapRespCode(long requestId, int responseCodeIndex) {
		try {
			// requestId and responseCodeIndex go in as JSON numbers, not strings.
			JSONObject postData = (new JSONObject())
				.put("requestId", requestId)
				.put("responseCodeIndex", responseCodeIndex);
			reportEvent("IAPRESPCODE", postData);
		} catch (JSONException je) {
			Logger.errorThrowable("BankAnalyticsManager", "Error creating JSONObject", je);
		}
	}

	@Override
	public void reportIapRespCodeBlgSvc() {
		reportEvent("IAPRESPCODEBLGSVC", null);
	}

	@Override
	public void reportIapRespCodeRspHndlrOk() {
		reportEvent("IAPRESPCODERSPHNDLROK", null);
	}

	@Override
	public void reportIapRespCodeRspHndlrFail(String errCode) {
		reportErrorEvent("IAPRESPCODERSPHNDLRFAIL", errCode);
	}

	@Override
	public void reportIapCheckBlg() {
		reportEvent("IAPCHECKBLG", null);
	}

	@Override
	public void reportIapCheckBlgRspHndlrOk() {
		reportEvent("IAPCHECKBLGRSPHNDLROK", null);
	}

	@Override
	public void reportIapCheckBlgRspHndlrFail(String errCode) {
		reportErrorEvent("IAPCHECKBLGRSPHNDLRFAIL", errCode);
	}

	@Override
	public void reportIapReqPurch(String productId) {
		reportPairEvent("IAPREQPURCH", "productId", productId);
	}

	@Override
	public void reportIapReqPurchGooglFail(String errCode) {
		reportErrorEvent("IAPREQPURCHGOOGLFAIL", errCode);
	}

	@Override
	public void reportIapReqPurchRspHndlrOk() {
		reportEvent("IAPREQPURCHRSPHNDLROK", null);
	}
	
	@Override
	public void reportIapReqPurchRspHndlrFail(String errCode) {
		reportErrorEvent("IAPREQPURCHRSPHNDLRFAIL", errCode);
	}

	@Override
	public void reportIapReqPurchAnd2PostOk() {
		reportEvent("IAPREQPURCHAND2POSTOK", null);
	}

	@Override
	public void reportIapReqPurchAnd2PostFail(String errCode) {
		reportErrorEvent("IAPREQPURCHAND2POSTFAIL", errCode);
	}

	@Override
	public void reportIapReqPurchAnd2PreOk() {
		reportEvent("IAPREQPURCHAND2PREOK", null);
	}

	@Override
	public void reportIapReqPurchAnd2PreFail(String errCode) {
		reportErrorEvent("IAPREQPURCHAND2PREFAIL", errCode);
	}

	@Override
	public void reportIapReqPurchGooglOk(long requestId) {
		reportRequestEvent("IAPREQPURCHGOOGLOK", requestId);
	}

	@Override
	public void reportIapConfReq(long requestId) {
		reportRequestEvent("IAPCONFREQ", requestId);
	}

	@Override
	public void reportIapPurchInfo(long requestId) {
		reportRequestEvent("IAPPURCHINFO", requestId);
	}

	@Override
	public void reportIapRestoreTrans(long requestId) {
		reportRequestEvent("IAPRESTORETRANS", requestId);
	}
	
	// -- Helper methods **********************************************************/

	private void reportErrorEvent(String event, String error) {
		// Wraps one error code under "err"; a null code leaves an empty payload, since put with
		// null removes the key.
		try {
			JSONObject errPayload = (new JSONObject())
				.put("err", error);
			reportEvent(event, errPayload);
		} catch (JSONException je) {
			Logger.errorThrowable("BankAnalyticsManager", "Error creating JSONObject", je);
		}
	}

	private void reportMessageEvent(String event, String msg) {
		try {
			// Same shape as reportErrorEvent, but under the key "msg".
			JSONObject e = (new JSONObject())
				.put("msg", msg);
			reportEvent(event, e);
		} catch (JSONException je) {
			Logger.errorThrowable("BankAnalyticsManager", "Error creating JSONObject", je);
		}
	}

	private void reportRequestEvent(String event, long requestId) {
		try {
			// The long id is stored as a JSON number.
			JSONObject payload = (new JSONObject())
				.put("requestId", requestId);
			reportEvent(event, payload);
		} catch (JSONException je) {
			Logger.errorThrowable("BankAnalyticsManager", "Error creating JSONObject", je);
		}
	}

	private void reportTransactionEvent(String event, String transactionId, String skuId) {
		try {
			// A null transactionId or sku drops that key rather than sending null.
			JSONObject payload = (new JSONObject())
				.put("transactionId", transactionId)
				.put("sku", skuId);
			reportEvent(event, payload);
		} catch (JSONException je) {
			Logger.errorThrowable("BankAnalyticsManager", "Error creating JSONObject", je);
		}
	}

	private void reportPairEvent(String event, String key, String value) {
		try {
			// One-key payload for events whose key name varies, such as "notifyId" or "productId".
			JSONObject payload = (new JSONObject())
				.put(key, value);
			reportEvent(event, payload);
		} catch (JSONException je) {
			Logger.errorThrowable("BankAnalyticsManager", "Error creating JSONObject", je);
		}
	}

	private void reportTransactionErrorEvent(String event, String transactionId, String skuId, String errCode) {
		try {
			// Failure events keep their transaction context: transactionId, err and sku travel
			// together.
			JSONObject payload = (new JSONObject())
				.put("transactionId", transactionId)
				.put("err", errCode)
				.put("sku", skuId);
			reportEvent(event, payload);
		} catch (JSONException je) {
			Logger.errorThrowable("BankAnalyticsManager", "Error creating JSONObject", je);
		}
	}

	private static String itemSku(BillingItem item) {
		// Returns "" when the item or its data is missing; if getId() itself returns null, the
		// caller's put drops the sku key.
		String result = "";
		if (item != null) {
			ItemData data = item.getItem();
			if (data != null) {
				result = data.getId();
			}
		}
		return result;
	}
}
