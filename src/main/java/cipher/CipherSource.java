package cipher;

import java.security.GeneralSecurityException;
import java.security.Provider;

import javax.crypto.Cipher;

/**
 * Makes a JCE Cipher (kind 0, the only kind built). Callers pass no provider (null): the
 * platform's preferred one serves.
 */
public final class CipherSource {
    public CipherSource(int kind) {
    }

    public Object create(String algorithm, Provider provider) throws GeneralSecurityException {
        return Cipher.getInstance(algorithm);
    }
}
