package cipher;

import java.security.GeneralSecurityException;

/**
 * Gives the Cipher for an algorithm name.
 */
public interface CipherFactory {
    Object getInstance(String algorithm) throws GeneralSecurityException;
}
