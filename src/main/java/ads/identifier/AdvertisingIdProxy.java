/*
 * Client-side binder proxy that implements AdvertisingIdInterface through RemoteProxy. Each call
 * builds a request parcel, sends it with transactForResult, reads one value from the reply and
 * recycles the reply before returning.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends RemoteProxy implements AdvertisingIdInterface {
    AdvertisingIdProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override // ads.identifier.AdvertisingIdInterface
    public final String getId() throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        // Transaction code 1 selects the id call, and the reply carries a single string.
        Parcel transactForResult = transactForResult(1, obtainParcel);
        String readString = transactForResult.readString();
        transactForResult.recycle();
        return readString;
    }

    @Override // ads.identifier.AdvertisingIdInterface
    public final boolean checkLimitAdTracking(boolean checkLimit) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        SystemUiMonitor.writeBoolean(obtainParcel, checkLimit);
        // Code 2 sends the flag, and the boolean answer is read back from the reply through
        // SystemUiMonitor.
        Parcel transactForResult = transactForResult(2, obtainParcel);
        boolean readBoolean = SystemUiMonitor.readBoolean(transactForResult);
        transactForResult.recycle();
        return readBoolean;
    }
}
