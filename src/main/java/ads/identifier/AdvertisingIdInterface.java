/*
 * Binder interface that fetches an advertising id string and a limit-ad-tracking flag remotely.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdInterface extends IInterface {
    boolean checkLimitAdTracking(boolean limitTracking) throws RemoteException;
    String getId() throws RemoteException;
}
