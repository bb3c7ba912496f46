package com.ralnevan.global.android.bank.iab;

import android.content.Intent;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.bank.AnalyticsProvider;
import com.ralnevan.global.android.bank.BankCreditItem;
import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.bank.iab.Consts.ResponseCode;
import com.ralnevan.global.android.util.Logger;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@PublicAPI
public class RalnevanBillingService extends BillingService implements OrderAckSender {

    /**
     * Read once when the class is initialised. setDefaultServiceFactory affects only instances
     * constructed afterwards.
     */
    private static IMarketBillingServiceFactory defaultServiceFactory = Ralnevan.__private.getMarketBillingServiceFactory();

    /**
     * @return the default market billing service factory
     */
    public static IMarketBillingServiceFactory getDefaultServiceFactory() { return defaultServiceFactory; }

    public static void setDefaultServiceFactory(IMarketBillingServiceFactory f) {
        defaultServiceFactory = f;
        Logger.debug("RalnevanBillingService", "Setting defaultServiceFactory to " + f);
    }

    public RalnevanBillingService(IMarketBillingServiceFactory factory, PurchaseVerifier verifier) {
        // A null factory falls back to the current default factory.
        super(factory == null ? defaultServiceFactory : factory, verifier);
        Logger.debug("RalnevanBillingService", "Constructed with serviceFactory " + factory + " and defaultServiceFactory " + defaultServiceFactory);
    }

    public RalnevanBillingService() {
        super(defaultServiceFactory, Ralnevan.__private.getPurchaseVerifier());
    }
 
    /**
     * Called when a response code has been received for a request.
     *
     * The default implementation looks up the request based on the internal request ID
     * and checks the response. Subclasses should override this method to handle it if
     * they have more context about the original request (e.g. the item ID).
     *
     * @param requestId a request ID
     * @param responseCode a response code
     */
    @Override
    protected void checkResponseCode(long requestId, ResponseCode responseCode) {
        
        Logger.debug("RalnevanBillingService", "checkResponseCode " + requestId + ": " + responseCode);
        
        // Looked up before the super call, because that call removes the entry from sentRequests.
        BillingRequest activeBillingRequest = getSentRequest(requestId);
        
        super.checkResponseCode(requestId, responseCode);
        
        if (activeBillingRequest == null) {
            Logger.debug("RalnevanBillingService", "no request ");
        }
        else if (responseCode == ResponseCode.RESULT_OK) {
            Logger.debug("RalnevanBillingService", "RESULT_OK ");
        }
        else {
            String errMessage = "failed:"+responseCode.toString();
            if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
                errMessage = "cancelled";
            }
            
            Logger.debug("RalnevanBillingService", "err: "+errMessage);
        }
    }
    
    /**
     *  Called when the service is started; a null intent stops the service.
     */
    @Override
    public void onStart(Intent intent, int startId) {
      Logger.info("RalnevanBillingService", "Received start id " + startId + ": " + intent);
      // handleCommand reads intent.getAction(), so a null intent must not reach it. Stopping
      // avoids leaving the service running with nothing to do.
      if (intent == null) {
        Logger.warning("RalnevanBillingService", "Stopping self service as null intent was received.");
        stopSelf();
      } else {
        super.onStart(intent, startId);
      }
    }
    
    /**
     * This is called back by BillingService.handleCommand when it has received a
     * purchase state change notification. The data is passed on to the response handler.
     *
     * @param signedData a JSON string that contains information of the purchase
     * @param signature the signature of the signed data
     */
    @Override
    protected void purchaseStateChanged(int startId, String signedData, String signature) {
        Logger.info("RalnevanBillingService", "purchaseStateChanged called back with data: " + signedData);
        ResponseHandler.purchaseResponse(signedData, signature);
    }

    @Override
    public void sendOrderProcessedAck(String signedData, final boolean valid, final IBankAnalyticsManager bankAnalyticsManager, final boolean replay) {

        Logger.debug("RalnevanBillingService", "send IAB ACK");

        // get all the notify ids
        final List<String> notifyIds = new LinkedList<String>();

        // The body runs when getPurchase returns false. The confirmation below is still sent,
        // possibly with an empty notify-id array.
        if (!SignedData.getPurchase(signedData, new SignedData.PurchaseCallback() {
            @Override
            public final void onPurchase(final SignedData.PurchaseInfo info, final String playerId, final BankCreditItem bci) {
                // analytics manager of the player that made the purchase
                final IBankAnalyticsManager iBankAnalyticsManager = AnalyticsProvider.getInstance().getAnalyticsManagerForPlayer(playerId, replay);
                if (valid){
                    iBankAnalyticsManager.reportMobaIabAckValid(info.orderId, new Date(info.purchaseTime));
                }
                // One notification id is collected for each purchase the callback receives.
                notifyIds.add(info.notificationId);
            }
        }))
        {
            Logger.verbose("RalnevanBillingService", "purchase is null");
            bankAnalyticsManager.reportMobaNilReceipt2("purchase is null");
        }

        String[] notifyIdsArray = notifyIds.toArray(new String[notifyIds.size()]);
        Logger.debug("BillingService", "confirm notification");
        // The signed data is passed along so the confirmation's analytics can be charged to the
        // purchasing player.
        new ConfirmNotificationsRequest(bankAnalyticsManager, notifyIdsArray, signedData).runRequest();
    }

}
