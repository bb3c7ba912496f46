/*
 * Declares each bank analytics event as its own method, so every call site names exactly one
 * event. It extends Serializable, so an implementation can ride in Intent extras or Bundles, and
 * any non-transient field it adds must itself be serializable or writing it throws
 * NotSerializableException. The debit transaction events come in Ok and Fail pairs per step. Their
 * sku argument is the item id DebitTransaction tracks, and errCode is the Error's message.
 */
package com.ralnevan.global.android.bank;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * The bank's analytics: store visits and the in-app-purchase and debit-transaction events.
 * BankAnalyticsManager reports them through an analytics activity; it is serialisable so a visit
 * can travel with the screens that carry it.
 */
public interface IBankAnalyticsManager extends Serializable {
    /**
     * Balance.refresh hands this id to the transaction factory, so the balance request belongs to
     * the same store visit.
     */
    String getStorVisitId();
    boolean isReplay();
    void setPayloadJson(JSONObject payload);
    void startVisit();
    void start();
    void stop();
    void reportIapShow();
    void reportIapClose();
    void reportIapIntentShow();
    void reportIapIntentShowFail(String errorId);
    void reportIapIntentOk(BankCreditItem item);
    void reportIapShowFail(String errorId);
    void reportIapInterest(BankCreditItem item);
    void reportIapIntentCncl(BankCreditItem item);
    void reportIapSuccess(BankCreditItem item);
    void reportIapFail(BankCreditItem item);
    void reportBankBalanceButtonClick();
    void reportBankRalnevanHomeBankClick();
    /**
     * startMobacoinPurchase reports this when the short-balance dialog is about to show, and the
     * next method when the player picks get coins.
     */
    void reportBankNeedMobaDlgShow();
    void reportBankNeedMobaSentToBank();
    void reportNgIabReceived(String orderId, Date orderTime);
    void reportNgNilReceipt(String msg);
    void reportNgNilReceipt2(String msg);
    /**
     * FailedTransactionManager reports this on every store call, including one for a receipt it
     * already holds.
     */
    void reportMobaReceivedTxn();
    void reportMobaForwardedTxn();
    void reportMobaForwardedTxnOk();
    void reportMobaCreditFailed(String errCode);
    void reportMobaRetryTxn2();
    void reportMobaForwardedTxn2();
    void reportMobaIap2Ok();
    void reportMobaIap2Failed(String errCode);
    void reportMobaIabAckValid(String orderId, Date orderTime);
    void reportMobaIabAckInvalid(String orderId, Date orderTime);
    void reportMobaNilReceipt(String msg);
    void reportMobaNilReceipt2(String msg);
    void reportMobaNilReceipt3(String msg);
    void reportMobaIapIntentOk(String mopId, String sku, String vcur, String itemamt);
    void reportMobaIapIntentCncl(String mopId, String sku, String vcur, String itemamt);
    /**
     * DebitTransaction reports these after a successful state change, passing the id it sent and
     * its current itemId.
     */
    void reportOpenTransactionOk(String transactionId, String sku);
    void reportAuthorizeTransactionOk(String transactionId, String sku);
    void reportCancelTransactionOk(String transactionId, String sku);
    void reportCloseTransactionOk(String transactionId, String sku);
    void reportContinueTransactionOk(String transactionId, String sku);
    void reportCreateTransactionLocked(String transactionId, BillingItem item, String source);
    /**
     * The create events are the only ones here that can carry a null transactionId: a failed
     * create has no id yet.
     */
    void reportCreateTransactionOk(String transactionId, String sku);
    /**
     * Reported when a state change fails, with the error's message as errCode; the sku is null if
     * the object has not yet learned one.
     */
    void reportOpenTransactionFail(String transactionId, String sku, String errCode);
    void reportAuthorizeTransactionFail(String transactionId, String sku, String errCode);
    void reportCancelTransactionFail(String transactionId, String sku, String errCode);
    void reportCloseTransactionFail(String transactionId, String sku, String errCode);
    void reportContinueTransactionLocked(String transactionId);
    void reportContinueTransactionFail(String transactionId, String sku, String errCode);
    void reportCreateTransactionFail(String transactionId, String sku, String errCode);
    void reportContinueTransactionCancel(String transactionId, String sku);
    void reportCreateTransactionCancel(String transactionId, String sku);
    void reportIapPurchState(String msg, String state, String payload);
    void reportIapPurchStateBlgSvc(String state);
    void reportIapPurchStateRspHndlrOk(String msg);
    void reportIapPurchStateRspHndlrFail(String errCode);
    void reportIapNotify(String notifyId);
    void reportIapNotifyBlgSvc(String msg);
    void reportIapRespCode(long requestId, int responseCodeIndex);
    void reportIapRespCodeBlgSvc();
    void reportIapRespCodeRspHndlrOk();
    void reportIapRespCodeRspHndlrFail(String errCode);
    void reportIapCheckBlg();
    void reportIapCheckBlgRspHndlrOk();
    void reportIapCheckBlgRspHndlrFail(String errCode);
    void reportIapReqPurch(String productId);
    void reportIapReqPurchGooglFail(String errCode);
    void reportIapReqPurchRspHndlrOk();
    void reportIapReqPurchRspHndlrFail(String errCode);
    void reportIapReqPurchAnd2PostOk();
    void reportIapReqPurchAnd2PostFail(String errCode);
    void reportIapReqPurchAnd2PreOk();
    void reportIapReqPurchAnd2PreFail(String errCode);
    void reportIapReqPurchGooglOk(long requestId);
    void reportIapConfReq(long requestId);
    void reportIapPurchInfo(long requestId);
    void reportIapRestoreTrans(long requestId);

    void reportContinueTransactionConfirm(String transactionId, String sku);
}
