package app.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrarel.lib_protect.AdvanceProtectActivity;
import com.evrarel.touchmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import applock.LockHelper;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class ProtectTypeFragmentTest extends Host.Case {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fingerprintTypeIsLeftOnlyAfterAFingerIsVerified() throws Exception {
        Device.enrollFingerprint();
        DeviceSupport.setProtectType(Host.app(), 1);
        ViewGroup list = openList();

        row(list, R.string.protect_default_title).performClick();
        Host.idle();
        View state = Host.overlayWindows().get(0).findViewById(R.id.fingerprint_state_view);
        Device.fingerprints().authenticationFails();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, DeviceSupport.getProtectType(Host.app()));
        Bitmap drawn = Bitmap.createBitmap(state.getWidth(), state.getHeight(), Bitmap.Config.ARGB_8888);
        state.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(state.getWidth() / 2, state.getHeight() / 2));

        Device.fingerprints().authenticationSucceeds();
        Host.idle();
        assertEquals(0, DeviceSupport.getProtectType(Host.app()));
        assertTrue(((RadioButton) row(list, R.string.protect_default_title).findViewById(android.R.id.checkbox)).isChecked());
    }

    @Test
    public void aFingerVerifiedBeforeTheDialogIsUpLeavesItUpForTwoSeconds() throws Exception {
        Device.enrollFingerprint();
        DeviceSupport.setProtectType(Host.app(), 1);
        ViewGroup list = openList();

        row(list, R.string.protect_default_title).performClick();
        Device.fingerprints().authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, Host.overlayWindows().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, Host.overlayWindows().size());
        assertEquals(0, DeviceSupport.getProtectType(Host.app()));
    }

    @Test
    public void appLockTypeIsLeftOnlyAfterTheAppLockAppVerifies() throws Exception {
        Device.installAppLock(true);
        DeviceSupport.setProtectType(Host.app(), 2);
        ViewGroup list = openList();
        Activity activity = (Activity) list.getContext();
        assertEquals(Arrays.asList(text(R.string.protect_default_title), text(R.string.protect_applock_title)), titles(list));

        row(list, R.string.protect_default_title).performClick();
        Intent verify = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LockHelper.ACTION_VERIFY, verify.getAction());
        assertEquals(LockHelper.PACKAGE_NAME, verify.getPackage());
        shadowOf(activity).receiveResult(verify, Activity.RESULT_CANCELED, null);
        assertEquals(2, DeviceSupport.getProtectType(Host.app()));

        row(list, R.string.protect_default_title).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(0, DeviceSupport.getProtectType(Host.app()));
    }

    @Test
    public void aMethodThatIsNotSetUpIsNotChosen() throws Exception {
        Device.fingerprints().setIsHardwareDetected(true);
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ViewGroup list = openList();
        Activity activity = (Activity) list.getContext();

        // a sensor without a finger: the row is listed, the choice refused
        row(list, R.string.protect_fingerprint_title).performClick();
        Host.idle();
        assertTrue(Host.texts(Host.overlayWindows().get(0)).contains(
                activity.getString(R.string.protect_feature_unavailable, text(R.string.protect_fingerprint_title))));

        // no app-lock app: its store page
        row(list, R.string.protect_applock_title).performClick();
        assertEquals("market://details?id=" + LockHelper.PACKAGE_NAME, shadowOf(activity).getNextStartedActivity().getDataString());

        // installed but not set up
        Device.installAppLock(false);
        row(list, R.string.protect_applock_title).performClick();
        assertEquals(text(R.string.protect_applock_not_ready), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DeviceSupport.getProtectType(Host.app()));
    }

    private static ViewGroup openList() throws Exception {
        return Host.startActivity(AdvanceProtectActivity.class.getName()).findViewById(android.R.id.list);
    }

    private static String text(int resId) {
        return Host.app().getString(resId);
    }

    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        return titles;
    }

    /** The row of the list titled with the string. */
    public static View row(ViewGroup list, int titleRes) {
        return list.getChildAt(titles(list).indexOf(text(titleRes)));
    }

    /**
     * What the device holds and Robolectric leaves to the test: the fingerprint sensor, the
     * AndroidKeyStore (AES keys kept in memory) and the separate app-lock app.
     */
    public static class Device extends Provider {
        static final Map<String, Key> KEYS = new HashMap<>();

        public Device() {
            super("AndroidKeyStore", 1.0, "in-memory AndroidKeyStore");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static ShadowFingerprintManager fingerprints() {
            return Shadow.extract(Host.app().getSystemService(FingerprintManager.class));
        }

        /** A sensor with one enrolled finger, and the keystore its crypto object needs. */
        public static void enrollFingerprint() {
            shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
            fingerprints().setIsHardwareDetected(true);
            fingerprints().setDefaultFingerprints(1);
            Security.removeProvider("AndroidKeyStore");
            Security.addProvider(new Device());
        }

        /** The app-lock app; ready when it offers its verify screen. */
        public static void installAppLock(boolean ready) {
            ShadowPackageManager packages = shadowOf(Host.app().getPackageManager());
            PackageInfo info = new PackageInfo();
            info.packageName = LockHelper.PACKAGE_NAME;
            packages.installPackage(info);
            if (ready) {
                ComponentName verify = new ComponentName(LockHelper.PACKAGE_NAME, LockHelper.PACKAGE_NAME + ".Verify");
                packages.addActivityIfNotPresent(verify);
                packages.addIntentFilterForActivity(verify, new IntentFilter(LockHelper.ACTION_VERIFY));
            }
        }

        public static class Generator extends KeyGeneratorSpi {
            private String alias;

            protected void engineInit(SecureRandom random) {
            }

            protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }

            protected void engineInit(int keysize, SecureRandom random) {
            }

            protected SecretKey engineGenerateKey() {
                SecretKey key = new SecretKeySpec(new byte[16], "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        public static class Store extends KeyStoreSpi {
            public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            public Certificate[] engineGetCertificateChain(String alias) { return null; }
            public Certificate engineGetCertificate(String alias) { return null; }
            public Date engineGetCreationDate(String alias) { return null; }
            public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { }
            public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
            public void engineSetCertificateEntry(String alias, Certificate cert) { }
            public void engineDeleteEntry(String alias) { }
            public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            public int engineSize() { return KEYS.size(); }
            public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            public boolean engineIsCertificateEntry(String alias) { return false; }
            public String engineGetCertificateAlias(Certificate cert) { return null; }
            public void engineStore(OutputStream stream, char[] password) { }
            public void engineLoad(InputStream stream, char[] password) { }
        }
    }
}
