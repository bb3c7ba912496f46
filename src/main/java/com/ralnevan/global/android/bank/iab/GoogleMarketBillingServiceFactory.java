package com.ralnevan.global.android.bank.iab;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

/**
 * Binds to the Android Market billing service.
 */
public class GoogleMarketBillingServiceFactory implements IMarketBillingServiceFactory {
    private static final long serialVersionUID = 1L;

    @Override
    public IMarketBillingService makeService(IBinder binder) {
        return IMarketBillingService.Stub.asInterface(binder);
    }

    /**
     * Returns false if no service handles the bind action. The auto-create flag starts the billing
     * service if it is not running.
     */
    @Override
    public boolean bindService(Context context, ServiceConnection connection) {
        // The Market's package makes the intent explicit, as binding requires from API 21.
        return context.bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND")
                .setPackage("com.android.vending"), connection, Context.BIND_AUTO_CREATE);
    }
}
