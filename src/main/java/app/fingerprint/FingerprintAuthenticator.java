/*
 * Prepares an AndroidKeyStore AES key that requires user authentication, plus an AES/CBC/PKCS7
 * cipher that wraps it in a CryptoObject for a fingerprint session. The constructor runs its steps
 * in order: get the key generator and keystore, generate the key under a fixed alias, initialise
 * the cipher for encryption, then build the FingerprintListener. Each step reports failure by
 * returning null or false instead of throwing. If key generation or cipher setup fails, manager
 * stays null and authenticate and cancel do nothing.
 */
package app.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class FingerprintAuthenticator {

    /**
     * Set only when every setup step in the constructor succeeded; otherwise null.
     */
    public FingerprintListener manager;

    private KeyGenerator keyGenerator;
    private KeyStore keyStore;
    private FingerprintManagerCompat.CryptoObject cryptoObject;
    private FingerprintManagerCompat helper;

    private Cipher cipher;
    private Context context;

    @TargetApi(Build.VERSION_CODES.M)
    public FingerprintAuthenticator(Context context, FingerprintListener.FingerprintCallback callback) {
        this.context = context;
        helper = FingerprintManagerCompat.from(context);

        keyGenerator = createKeyGenerator();
        keyStore = createKeyStore();

        // A new key is generated under the same alias on every construction; on failure the object
        // is left without cipher or listener.
        if(!createKey())
            return;

        cipher = createCipher(keyStore);

        // Any exception, including a null keystore or cipher from the factory methods, makes this
        // false, and no listener is created.
        if(initCipher()) {
            cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
            startListening(callback);
        }
    }

    private boolean initCipher() {
        try {
            // An AndroidKeyStore instance must be loaded, here with no input stream, before
            // entries can be read.
            keyStore.load(null);
            // Looks up the key under the alias that createKey just generated; AndroidKeyStore
            // entries take no password, hence null.
            SecretKey key = (SecretKey) keyStore.getKey("EvraRelFingerPrintLockKey", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean createKey() {
        try {
            keyStore.load(null);
            // Block mode CBC and PKCS7 padding must match the transformation built in
            // createCipher, or initialising the cipher with this key fails.
            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder("EvraRelFingerPrintLockKey", KeyProperties.PURPOSE_ENCRYPT |
                    KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build();

            keyGenerator.init(keySpec);
            keyGenerator.generateKey();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void startListening(FingerprintListener.FingerprintCallback callback) {
        // Binds the listener to this object's FingerprintManagerCompat and the caller's callback.
        manager = new FingerprintListener.AuthenticatorFactory(helper).create(context, callback);
        manager.canAuthenticate();
    }

    public Cipher createCipher(KeyStore keyStore) {
        try {
            // Builds the transformation string "AES/CBC/PKCS7Padding" from the KeyProperties
            // constants.
            return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (Exception e) {
            return null;
        }
    }

    public KeyGenerator createKeyGenerator() {
        try {
            return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (Exception e) {
            return null;
        }
    }

    public KeyStore createKeyStore() {
        try {
            return KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            return null;
        }
    }

    public void authenticate() {
        // The null check makes this a no-op when setup failed.
        if(manager != null)
            manager.startAuthentication(cryptoObject);
    }

    public void cancel() {
        if(manager != null)
            manager.stopListening();
    }
}
