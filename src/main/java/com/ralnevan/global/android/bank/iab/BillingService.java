package com.ralnevan.global.android.bank.iab;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.ralnevan.global.android.bank.AnalyticsProvider;
import com.ralnevan.global.android.bank.BankCreditItem;
import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.bank.PayloadTranscoder;
import com.ralnevan.global.android.bank.iab.Consts.ResponseCode;
import com.ralnevan.global.android.util.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

/**
 * Main class for communicating with the Market application.
 */
public abstract class BillingService extends Service implements ServiceConnection, IBillingService {

  /**
   * Pending requests to run after the service is connected.
   */
  private LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();

  /**
   * Null until onServiceConnected supplies a binder, and cleared on disconnect or RemoteException.
   * Requests check it to choose between running now and queueing behind a rebind.
   */
  private IMarketBillingService service;
  private IMarketBillingServiceFactory serviceFactory;
  protected PurchaseVerifier purchaseVerifier;

  /**
   * A single-permit semaphore used as a mutex over sentRequests. It is static, so every
   * BillingService instance shares it. It is not reentrant: code that holds it must not call
   * another method that acquires it.
   */
  private static Semaphore requestSemaphore = new Semaphore(1, false);
  
  /**
   * Requests that have been sent to Android Market, keyed by their request ID.
   */
  private static HashMap<Long, BillingRequest> sentRequests = new HashMap<Long, BillingRequest>();
  
  /**
   * @param serviceFactory the service factory to create a new Market Billing Service
   * @param purchaseVerifier what to run on received purchases
   */
  public BillingService(IMarketBillingServiceFactory serviceFactory, PurchaseVerifier purchaseVerifier) {
    super();
    Logger.debug("BillingService", "BillingService constructed with factory: " + (serviceFactory == null ? "null" : serviceFactory.getClass().getSimpleName()));
    this.serviceFactory = serviceFactory;
    this.purchaseVerifier = purchaseVerifier;
  }

  @Override
  public void setContext(Context context) {
    Logger.debug("BillingService", "BillingService setContext");
    // Gives a service built with its constructor a base context, so that getPackageName and
    // bindService work. ContextWrapper throws IllegalStateException if a base context is already
    // set, so call this at most once.
    attachBaseContext(context);
}

  @Override
  public IBinder onBind(Intent intent) {
    Logger.debug("BillingService", "BillingService onBind");
    // Binding is refused. The service is driven only by start intents handled in handleCommand.
    return null;
  }

  @Override
  public void onStart(Intent intent, int startId) {
    Logger.info("BillingService", "BillingService started");
    handleCommand(intent, startId);
  }

  /**
   * Handles an intent sent to the service; the start id is kept so the service can be stopped later.
   */
  @Override
  public void handleCommand(Intent intent, int startId) {
    // The intent must not be null. An action other than the three handled here is only logged.
    String action = intent.getAction();
    Logger.info("BillingService", "handleCommand() action: " + action);
    if ("com.ralnevan.android.iab.GET_PURCHASE_INFORMATION".equals(action)) {
      Logger.debug("BillingService", "ACTION_GET_PURCHASE_INFORMATION");
      String notifyId = intent.getStringExtra("notification_id");

        // Start reporting IAP analytics
      IBankAnalyticsManager analytics = AnalyticsProvider.getInstance().getAnalyticsManager(true, false);
      analytics.reportIapNotifyBlgSvc(notifyId);

      String[] notifyIds = new String[] { notifyId };
      Logger.debug("BillingService", "getPurchaseInformation.");
      // The start id only matters if the request is queued. runPendingRequests later stops the
      // service with the highest start id it ran.
      new GetPurchaseInformationRequest(analytics,  startId, notifyIds).runRequest();

    } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
      Logger.debug("BillingService", "ACTION_PURCHASE_STATE_CHANGED");
      final String signedData = intent.getStringExtra("inapp_signed_data");
      final String signature = intent.getStringExtra("inapp_signature");

      /*
       * Report the state change for the player that made the purchase.
       */
      SignedData.getPurchase(signedData, new SignedData.PurchaseCallback() {
        @Override
        public final void onPurchase(final SignedData.PurchaseInfo pi, final String playerId, final BankCreditItem bci) {
            AnalyticsProvider.getInstance().getAnalyticsManagerForPlayer(playerId, false).reportIapPurchStateBlgSvc(signedData);
        }
      });
      // Runs whether or not the parser invoked the callback above.
      purchaseStateChanged(startId, signedData, signature);

    } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
      // A missing extra gives -1. Only ids >= 0 are ever stored, so the lookup below then finds
      // nothing.
      long requestId = intent.getLongExtra("request_id", Consts.INVALID_REQUEST_ID);
      try {
        // The lock is released before checkResponseCode, which acquires it again. Holding it
        // across that call would block forever.
        requestSemaphore.acquireUninterruptibly();
        BillingRequest br = sentRequests.get(requestId);
        if (br != null) {
            br.analyticsManager.reportIapRespCodeBlgSvc();
        }
      } finally {
          requestSemaphore.release();
      }
      // A missing response code is treated as RESULT_ERROR.
      int responseCodeIndex = intent.getIntExtra("response_code",ResponseCode.RESULT_ERROR.ordinal());
      ResponseCode responseCode = ResponseCode.valueOf(responseCodeIndex);
      Logger.debug("BillingService", "ACTION_RESPONSE_CODE with code "+responseCodeIndex+"("+responseCode+") for request id " + requestId);
      checkResponseCode(requestId, responseCode);
    }
    Logger.debug("BillingService", "handleCommand done");
  }

  abstract protected void purchaseStateChanged(int startId, String signedData, String signature);

  /**
   * Returns false if the factory declines or binding throws (SecurityException, or
   * IllegalArgumentException for an intent the system refuses). On success, queued
   * requests run later from onServiceConnected.
   */
  private boolean bindToService() {
    try {

      Logger.info("BillingService", "binding to Market billing service using factory " + this.serviceFactory.getClass().getSimpleName());
      if (this.serviceFactory.bindService(this,this)) {
        return true;
      } else {
        Logger.error("BillingService", "Could not bind to service.");
      }
    } catch (SecurityException e) {
      Logger.error("BillingService", "Security exception: " + e);
    } catch (IllegalArgumentException e) {
      Logger.error("BillingService", "Bind refused: " + e);
    }

    return false;
  }

  /**
   * Checks if in-app billing is supported.
   * @return false if the billing service could not be bound
   */
  @Override
  public boolean checkBillingSupported(IBankAnalyticsManager analytics) {
      Logger.debug("BillingService", "Start checkBillingSupported.");
      // This request returns INVALID_REQUEST_ID, so it is never tracked in sentRequests. Its
      // answer goes through ResponseHandler, not through a RESPONSE_CODE intent.
      return new CheckBillingSupportedRequest(analytics).runRequest();
  }

  /**
   * Requests that the given item be offered to the user for purchase.
   * @param itemid an identifier for the item being offered for purchase
   * @param developerPayload the encoded payload sent along with the purchase
   * @return false if there was an error connecting to Android Market
   */
  @Override
  public boolean requestPurchase(String itemid, String developerPayload) {
    Logger.debug("BillingService", "requestPurchase. developerPayload=" + developerPayload);
    // The player id is the first element of the decoded payload. It selects which player's
    // analytics manager records the purchase.
    final String playerId = new PayloadTranscoder().decodePayload(developerPayload).first;
    return new RequestPurchaseRequest(AnalyticsProvider.getInstance().getAnalyticsManagerForPlayer(playerId, false), itemid, developerPayload).runRequest();
  }

  /**
   * Sends a request to Android Market to restore any transactions
   * that the user has already purchased. The result is returned via the
   * PURCHASE_STATE_CHANGED intent.
   * @return false if there was an error connecting to Android Market
   */
  @Override
  public boolean restoreTransactions() {
    Logger.debug("BillingService", "restoreTransactions.");
    return new RestoreTransactionsRequest(AnalyticsProvider.getInstance().getAnalyticsManager(true, true)).runRequest();
  }

  /**
   * Called when a response code has been received for a request.
   * The default implementation looks up the request based on the internal request ID
   * and checks the response. Subclasses should override this method to handle it if
   * they have more context about the original request (e.g. the item ID).
   * @param requestId a request ID
   * @param responseCode a response code
   */
  protected void checkResponseCode(long requestId, ResponseCode responseCode) {
    Logger.debug("BillingService", "checkResponseCode: " + requestId);
    try {
      requestSemaphore.acquireUninterruptibly();
      BillingRequest r = sentRequests.get(requestId);
      if (r != null) {
        Logger.debug("BillingService", "Checking response code for " + r.getClass().getSimpleName() + ": " + responseCode);
        // onResponseCode runs with the lock held. Implementations must not call getSentRequest or
        // anything else that takes requestSemaphore.
        r.onResponseCode(responseCode);
      } else {
        Logger.debug("BillingService", "Unexpectedly received response code "+responseCode+" for unknown request " + requestId);
      }
      
      Logger.debug("BillingService", "mSentRequests.remove: " + requestId);
      // The entry is removed even for a non-OK code, so each request id is answered at most once.
      sentRequests.remove(requestId);
    } finally {
      requestSemaphore.release();
    }
  }

  private void runPendingRequests() {
    
    Logger.debug("BillingService", "runPendingRequests.");
    // -1 means no request that ran had a start id, so the service is not stopped. stopSelf(id)
    // stops the service only if id is its latest start id.
    int maxStartId = -1;
    BillingRequest request;
    
    while (true) {
      
      // Get the next pending request from the queue
      request = pendingRequests.peek();
      
      // If there is none, finish running
      if (request == null) {
        Logger.debug("BillingService", "runPendingRequests - done");
        if (unbindWhenDone) {
          unbindWhenDone = false;
          unbind();
        }
        if (maxStartId >= 0) {
          Logger.info("BillingService", "stopping service, startId: " + maxStartId);
          stopSelf(maxStartId);
        }
        return;
      }
      else {
        Logger.debug("BillingService", "Got request.");
      }
      
      // Run the request if the billing service is connected
      if (request.runIfConnected()) {
        
        /*
         *  The request has run, so it is taken off the queue.
         */
        Logger.debug("BillingService", "runPendingRequests - removing");
        pendingRequests.remove();
        
        // Only the highest start id is kept. Stopping with it covers all earlier starts.
        if (maxStartId < request.getStartId()) {
          maxStartId = request.getStartId();
        }
      }
      else {
        // The connection was lost partway through the drain. Falls through to rebind, leaving the
        // rest queued.
        break;
      }
    }
    
    /*
     *  The service is not connected, so bind to the Android Market service again.
     */
    bindToService();
  }

  protected BillingRequest getSentRequest(long requestId) {
    Logger.debug("BillingService", "getSentRequest.");
    try {
      requestSemaphore.acquireUninterruptibly();
      return sentRequests.get(requestId);
    } finally {
      requestSemaphore.release();
    }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    Logger.debug("BillingService", "Billing service connected");
    // If makeService returns null, runPendingRequests finds no service, stops at the first request
    // and binds again.
    this.service = this.serviceFactory.makeService(service);
    if (this.service == null) {
        Logger.info("BillingService", "mService is null");
    }
    else {
        Logger.debug("BillingService", "Made service " + this.service.getClass().getSimpleName() + " using factory " + this.serviceFactory.getClass().getSimpleName());
    }
    runPendingRequests();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    Logger.warning("BillingService", "Billing service disconnected");
    // Later requests queue and trigger a new bind.
    this.service = null;
  }

  /** Set when unbind is asked for while requests still wait for the connection. */
  private boolean unbindWhenDone = false;

  @Override
  public void unbind() {
    Logger.debug("BillingService", "unbind.");
    // Unbinding now would drop the waiting requests (an ack among them): unbind once they ran.
    if (!pendingRequests.isEmpty()) {
      unbindWhenDone = true;
      return;
    }
    try {
      unbindService(this);
      Logger.debug("BillingService", "Service was unbinded.");
    } catch (IllegalArgumentException e) {
      // Thrown when the service is not bound
    }
  }

  @Override
  public void onDestroy() {
      super.onDestroy();
      unbind();
  }

  /**
   * Lifecycle: runRequest either runs executeRequest now or queues the request until
   * onServiceConnected. A request id >= 0 keeps the request in sentRequests until its response
   * code arrives.
   */
  abstract class BillingRequest {
    protected long requestId;
    private final int startId;
    protected IBankAnalyticsManager analyticsManager;

    /**
     * @param startId the service start id this request belongs to, or -1 if none
     */
    public BillingRequest(IBankAnalyticsManager analyticsManager,int startId) {
      this.startId = startId;
      this.analyticsManager = analyticsManager;
      Logger.debug("BillingService", "Got analytics for visit: " + analyticsManager.getStorVisitId());
    }

    public int getStartId() {
      return startId;
    }

    /**
     * Returns true if the request ran now, or if it was queued and binding started. If binding
     * fails, the request is removed from the queue so it never runs later.
     */
    public boolean runRequest() {

      Logger.debug("BillingService", "runRequest");
      /*
       * If the billing service has connected, then run the request.
       * Otherwise, queue the request so it runs once the service is connected.
       */
      if (runIfConnected()) {
        Logger.debug("BillingService", "runRequest - connected & run request id: " + requestId);
        return true ;
      }
      else {
        Logger.debug("BillingService", "runRequest - binding: " + requestId);
        pendingRequests.add(this);
      }
      
      /*
       * The service is not connected, so bind to the Android Market service.
       */
      boolean result = bindToService();
      if (!result) {
        pendingRequests.remove(this);
        Logger.error("BillingService", "No network connection and No binding market billing service");
      }
      
      return result;
    }

    /**
     * Returns true once executeRequest has returned, even with a negative id; such a request is
     * simply not tracked. A RemoteException clears the service and returns false, so callers queue
     * the request or rebind.
     */
    public boolean runIfConnected() {
      Logger.debug("BillingService", "runIfConnected");
      if (service != null) {
        
        try {
          requestId = executeRequest();
          Logger.debug("BillingService", "request id: " + requestId);
          
          /*
           * Only requests that got a valid request ID are kept
           * so their response code can be matched later.
           */
          if (requestId >= 0) {
            try {
              requestSemaphore.acquireUninterruptibly();
              Logger.debug("BillingService", "mSentRequests.put: " + requestId + " => " + this.getClass().getSimpleName());
              // A repeated id replaces the earlier request, which then never receives its response
              // code.
              BillingRequest old = sentRequests.put(requestId, this);
              if (old != null) {
                Logger.error("BillingService", "mSentRequests.put overwrote: " + requestId + " => " + old.getClass().getSimpleName());
              }
            } finally {
                requestSemaphore.release();
            }
          }
          
          return true;
          
        } catch (RemoteException e) {
          onRemoteException(e);
        }
        
      }
      Logger.debug("BillingService", "Service is not connected.  request id: " + requestId);
      return false;
    }

    /**
     * Requests that register a nonce override this to release it.
     */
    protected void onRemoteException(RemoteException e) {
      Logger.warning("BillingService", "remote billing service crashed");
      service = null;
    }

    /**
     * Runs the request and returns the request ID assigned by Android Market.
     * @return the request ID from Android Market, or {@link Consts#INVALID_REQUEST_ID}.
     */
    protected abstract long executeRequest() throws RemoteException;

    protected void onResponseCode(ResponseCode responseCode) {
    }

    protected final Bundle makeRequestBundle(String type) {
      Bundle request = new Bundle();
      request.putString("BILLING_REQUEST", type);
      request.putInt("API_VERSION", 1);
      request.putString("PACKAGE_NAME", getPackageName());
      return request;
    }
    
    protected void logResponse(String requestName, Bundle response) {
      // Bundle.getInt returns 0 when RESPONSE_CODE is missing, so that value is what gets
      // converted and logged.
      Logger.info("BillingService", requestName + " received " + ResponseCode.valueOf(response.getInt("RESPONSE_CODE")).toString());
    }
  }

  /**
   * Wrapper class that checks if in-app billing is supported.
   */
  final class CheckBillingSupportedRequest extends BillingRequest {
    public CheckBillingSupportedRequest(IBankAnalyticsManager analyticsManager) {
      super(analyticsManager,-1/* no start id */);
      
    }

    @Override
    protected final long executeRequest() throws RemoteException {
        this.analyticsManager.reportIapCheckBlg();
      Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
      Bundle response = service.sendBillingRequest(request);
      int responseCodeIndex = response.getInt("RESPONSE_CODE");
      ResponseCode responseCode = ResponseCode.valueOf(responseCodeIndex);
      Logger.info("BillingService", "CheckBillingSupported response code: " + responseCode);
      // Billing counts as supported only for an exact RESULT_OK. Every other code reports false.
      boolean billingSupportResult = (responseCodeIndex == ResponseCode.RESULT_OK.ordinal());
      ResponseHandler.checkBillingSupportedResponse(this.analyticsManager, billingSupportResult);
      // Returning the invalid id keeps this request out of sentRequests.
      return Consts.INVALID_REQUEST_ID;
    }
    // CheckBillingSupportedRequest does not need a request ID.
  }

  /**
   * Wrapper class for requestPurchase.
   */
  public final class RequestPurchaseRequest extends BillingRequest {
    public final String itemId;
    public final String developerPayload;

    public RequestPurchaseRequest(IBankAnalyticsManager analyticsManager, String itemid, String developerPayload) {
      super(analyticsManager, -1);
      this.itemId = itemid;
      this.developerPayload = developerPayload;
      Logger.info("BillingService", "RequestPurchase developerPayload="+this.developerPayload);
    }

    @Override
    protected final long executeRequest() throws RemoteException {
      
      Bundle request = makeRequestBundle("REQUEST_PURCHASE");
      request.putString("ITEM_ID", itemId);
      // Note that the developer payload is optional.
      if (developerPayload != null) {
        request.putString("DEVELOPER_PAYLOAD", this.developerPayload);
      }
      Logger.error("BillingService", "RequestPurchase:" + request.toString());
      boolean result = false;
      Bundle response;
 
      try {
          this.analyticsManager.reportIapReqPurch(this.itemId);
          // The exception is rethrown after it is reported. It is not a RemoteException, so it
          // passes out of runIfConnected and runRequest, and the service reference is kept.
          response = service.sendBillingRequest(request);

      }
      catch (NullPointerException e){
          this.analyticsManager.reportIapReqPurchGooglFail("Google threw NullPointerException when trying to purchase. Perhaps Market has not been used yet on this phone?");
          Logger.error("BillingService", "Google threw NullPointerException when trying to purchase. Perhaps Market has not been used yet on this phone?");
          throw e;
      }
      
      PendingIntent pendingIntent
              = response.getParcelable("PURCHASE_INTENT");
      // Without a purchase intent the result stays false, and the invalid id keeps the request
      // untracked.
      if (pendingIntent == null) {
        Logger.error("BillingService", "Error with requestPurchase");
        this.analyticsManager.reportIapReqPurchGooglFail("pendingIntent was null");
        // No buy page means no RESPONSE_CODE will follow: the observer hears of the failure now.
        ResponseHandler.responseCodeReceived(analyticsManager, this, ResponseCode.RESULT_ERROR);
      } else {
          Intent intent = new Intent();
          ResponseHandler.buyPageIntentResponse(analyticsManager, pendingIntent, intent);

          result = true;

          // A missing REQUEST_ID gives INVALID_REQUEST_ID, so the request is not stored even
          // though the buy page was shown.
          requestId = response.getLong("REQUEST_ID", Consts.INVALID_REQUEST_ID);
          this.analyticsManager.reportIapReqPurchGooglOk(requestId);
      }

      return result ? requestId: Consts.INVALID_REQUEST_ID;
    }

    @Override
    protected final void onResponseCode(ResponseCode responseCode) {
        ResponseHandler.responseCodeReceived(analyticsManager, this, responseCode);
    }
  }

  /**
   * Wrapper class for {@code restoreTransactions()}.
   */
  public final class RestoreTransactionsRequest extends BillingRequest {
    long nonce;
    public RestoreTransactionsRequest(IBankAnalyticsManager analyticsManager) {
      super(analyticsManager, -1);
    }

    @Override
    protected final long executeRequest() throws RemoteException {
      // Each run generates a new nonce. On RemoteException the nonce from the failed attempt is
      // unregistered before any retry creates another.
      nonce = purchaseVerifier.generateNonce();
      Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
      request.putLong("NONCE", nonce);
      Bundle response = service.sendBillingRequest(request);
      logResponse("restoreTransactions", response);
      requestId = response.getLong("REQUEST_ID", Consts.INVALID_REQUEST_ID);
      this.analyticsManager.reportIapRestoreTrans(requestId);
      return requestId;
    }

    @Override
    protected final void onRemoteException(RemoteException e) {
        super.onRemoteException(e);
        purchaseVerifier.unregisterNonce(nonce);
    }
    @Override
    protected final void onResponseCode(ResponseCode responseCode) {
        ResponseHandler.responseCodeReceived(this.analyticsManager, this, responseCode);
    }
  }

  /**
   * Wrapper class for getting purchase information.
   */
  final class GetPurchaseInformationRequest extends BillingRequest {
    final String[] notifyIds;
    long nonce;

    public GetPurchaseInformationRequest(IBankAnalyticsManager analyticsManager, int startId, String[] notifyIds) {
      super(analyticsManager, startId);
      this.notifyIds = notifyIds;
    }

    @Override
    protected final long executeRequest() throws RemoteException {
      // Same nonce handling as RestoreTransactionsRequest: a fresh nonce on each run, released if
      // the call throws RemoteException.
      nonce = purchaseVerifier.generateNonce();
      Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
      request.putLong("NONCE", nonce);
      request.putStringArray("NOTIFY_IDS", notifyIds);
      Bundle response = service.sendBillingRequest(request);
      logResponse("getPurchaseInformation", response);
      requestId=response.getLong("REQUEST_ID", Consts.INVALID_REQUEST_ID);
      this.analyticsManager.reportIapPurchInfo(requestId);
      return requestId;
    }
    
    @Override
    protected final void onRemoteException(RemoteException e) {
        super.onRemoteException(e);
        purchaseVerifier.unregisterNonce(nonce);
    }
  }
  
  /**
   * Acknowledges receipt of purchase information.
   */
  final class ConfirmNotificationsRequest extends BillingRequest {
    final String[] notifyIds;
    final String signedData;

    public ConfirmNotificationsRequest(IBankAnalyticsManager analyticsManager, String[] notifyIds, String signedData) {
      super(analyticsManager, -1/* no start id */);
      this.notifyIds = notifyIds;
      this.signedData = signedData;
    }

    @Override
    protected final long executeRequest() throws RemoteException {
      Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
      request.putStringArray("NOTIFY_IDS", notifyIds);
      Bundle response = service.sendBillingRequest(request);
      logResponse("confirmNotifications", response);
      requestId=response.getLong("REQUEST_ID", Consts.INVALID_REQUEST_ID);
      // Read once, before the callback, so the anonymous class captures a final value.
      final boolean replay = this.analyticsManager.isReplay();

      SignedData.getPurchase(signedData, new SignedData.PurchaseCallback() {
        @Override
        public final void onPurchase(final SignedData.PurchaseInfo pi, final String playerId, final BankCreditItem bci) {
            // requestId is read from the field when the callback runs, which is after the
            // assignment above.
            AnalyticsProvider.getInstance().getAnalyticsManagerForPlayer(playerId, replay).reportIapConfReq(requestId);
        }
      });
      return requestId;

    }
  }
}
