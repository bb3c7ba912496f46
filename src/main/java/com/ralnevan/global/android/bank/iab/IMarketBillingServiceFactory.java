package com.ralnevan.global.android.bank.iab;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

import java.io.Serializable;

/** Binds to a Market billing service and turns its binder into the service interface. */
public interface IMarketBillingServiceFactory extends Serializable {
    IMarketBillingService makeService(IBinder binder);

    /** @return false if the service could not be bound */
    boolean bindService(Context context, ServiceConnection connection);
}
