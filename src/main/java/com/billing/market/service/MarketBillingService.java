/*
 * Defines a Binder IPC interface with a single call that sends a request Bundle and returns a
 * reply Bundle. On the service side, Stub unpacks incoming transactions and hands them to the
 * implementation's sendBillingRequest. On the client side, Proxy packs the call into a Parcel and
 * sends it through the remote binder. asInterface picks between the local object and a Proxy. Both
 * sides depend on the same descriptor string and transaction code 1, and on the same wire layout:
 * interface token, a presence int, then the optional Bundle.
 */
package com.billing.market.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface MarketBillingService extends IInterface
{
  public abstract Bundle sendBillingRequest(Bundle request)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements MarketBillingService
  {
    public Stub()
    {
      attachInterface(this, "com.android.vending.billing.IMarketBillingService");
    }

    /**
     * A null binder yields null. A binder from the same process returns the implementation
     * directly, with no parceling. Any other binder is wrapped in a new Proxy.
     */
    public static MarketBillingService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.android.vending.billing.IMarketBillingService");
      if ((localInterface != null) && ((localInterface instanceof MarketBillingService)))
        return (MarketBillingService)localInterface;
      return new Proxy(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      case 1:
      {
        // Rejects the call unless the leading token matches the descriptor, which Proxy writes
        // first.
        data.enforceInterface("com.android.vending.billing.IMarketBillingService");
        // The leading int marks presence: 0 means the caller passed null, and any other value
        // means a Bundle follows.
        Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        Bundle result = sendBillingRequest(request);
        // The exception header has to come before the payload, because Proxy calls readException
        // before it reads the presence int.
        reply.writeNoException();
        if (result != null)
        {
          reply.writeInt(1);
          result.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      }
      // Interface descriptor query
      case 1598968902:
        reply.writeString("com.android.vending.billing.IMarketBillingService");
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
      }
    }

    static final class Proxy
      implements MarketBillingService
    {
      private final IBinder mRemote;

      Proxy(IBinder binder)
      {
        this.mRemote = binder;
      }

      @Override
      public final IBinder asBinder()
      {
        return this.mRemote;
      }

      @Override
      public final Bundle sendBillingRequest(Bundle request)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.android.vending.billing.IMarketBillingService");
          if (request != null)
          {
            data.writeInt(1);
            request.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Code 1 has to match the case that onTransact handles. Flags 0 make this a blocking
          // call that waits for the reply.
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
        }
        finally
        {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
