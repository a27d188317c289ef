package cipher;

import java.security.GeneralSecurityException;

/**
 * Gives the Cipher for an algorithm name.
 */
public interface CipherFactory {
    Object deriveKey(String algorithm) throws GeneralSecurityException;
}
