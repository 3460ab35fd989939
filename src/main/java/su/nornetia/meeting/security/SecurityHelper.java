/*
 * Encrypts and decrypts short strings with an RSA key pair kept in the Android key store under a
 * fixed alias, and creates the pair on first use. Both encrypt and decrypt resolve the key entry,
 * run the cipher and convert through Base64. Below API 18, on empty input, or on any caught
 * failure they return their argument unchanged, so callers always get a string but cannot tell
 * whether it was transformed.
 */
package su.nornetia.meeting.security;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

public class SecurityHelper {

    private static final String CRYPTO_ALGORITHM = "RSA/None/PKCS1Padding";
    private static final String PROVIDER = "AndroidKeyStore";
    private static final String ALIAS = "IVCS";

    /**
     * Encrypts with the certificate's public key and returns Base64 text. Input longer than one
     * RSA block allows fails in doFinal, and the plain text is returned instead. getBytes uses the
     * platform default charset.
     */
    public String encrypt(String dec) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !Strings.isNullOrEmpty(dec)) {
            try {
                KeyStore.PrivateKeyEntry keyEntry = resolveKeyEntry();
                if (keyEntry != null) {
                    Cipher input = Cipher.getInstance(CRYPTO_ALGORITHM);
                    input.init(Cipher.ENCRYPT_MODE, keyEntry.getCertificate().getPublicKey());

                    byte[] vals = input.doFinal(dec.getBytes());
                    return Base64.encodeToString(vals, Base64.DEFAULT);
                }
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | IllegalArgumentException e) {
                Debug.log(e);
            }
        }
        return dec;
    }

    /**
     * Text that is not valid Base64 raises IllegalArgumentException, which is caught, so a value
     * that was stored unencrypted comes back as is.
     */
    public String decrypt(String enc) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !Strings.isNullOrEmpty(enc)) {
            try {
                KeyStore.PrivateKeyEntry keyEntry = resolveKeyEntry();
                if (keyEntry != null) {
                    Cipher output = Cipher.getInstance(CRYPTO_ALGORITHM);
                    output.init(Cipher.DECRYPT_MODE, keyEntry.getPrivateKey());

                    byte[] vals = output.doFinal(Base64.decode(enc, Base64.DEFAULT));
                    return new String(vals);
                }
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | IllegalArgumentException e) {
                Debug.log(e);
            }
        }
        return enc;
    }

    /**
     * Generating through the key store provider stores the pair under the alias. resolveKeyEntry
     * ignores the returned pair and reads the entry back from the store. Returns null below API 18
     * or on failure.
     */
    private KeyPair generateKeyPair() {
        // The certificate is valid from now until one hundred years later.
        Calendar start = Calendar.getInstance();
        Date startDate = start.getTime();
        start.add(Calendar.YEAR, 100);
        Date endDate = start.getTime();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", PROVIDER);

                Context context = Locator.locate(Application.class).getApplicationContext();

                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context).
                        setAlias(ALIAS).
                        setStartDate(startDate).
                        setEndDate(endDate).
                        setSerialNumber(BigInteger.ONE).
                        setSubject(new X500Principal("CN=" + ALIAS)).
                        build();
                generator.initialize(spec);

                return generator.generateKeyPair();
            }
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            Debug.log(e);
        }
        return null;
    }

    private KeyStore.PrivateKeyEntry resolveKeyEntry() {
        try {
            KeyStore keyStore = KeyStore.getInstance(PROVIDER);
            // A key store instance must be loaded before it can be queried; null means no input
            // stream or password.
            keyStore.load(null);

            if (!keyStore.containsAlias(ALIAS)) {
                generateKeyPair();
            }
            // If generation failed the alias is absent, getEntry yields null, and the callers fall
            // back to returning their input.
            return (KeyStore.PrivateKeyEntry) keyStore.getEntry(ALIAS, null);
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException | UnrecoverableEntryException e) {
            Debug.log(e);
            return null;
        }
    }

}
