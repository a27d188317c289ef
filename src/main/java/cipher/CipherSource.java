package cipher;

import java.security.GeneralSecurityException;
import java.security.Provider;

import javax.crypto.Cipher;

/**
 * Makes a JCE Cipher (kind 0, the only kind built) from the given provider, or from the
 * platform's preferred one when it is null.
 */
public final class CipherSource {
    public CipherSource(int kind) {
    }

    public Object create(String algorithm, Provider provider) throws GeneralSecurityException {
        if (provider == null) {
            return Cipher.getInstance(algorithm);
        }
        return Cipher.getInstance(algorithm, provider);
    }
}
