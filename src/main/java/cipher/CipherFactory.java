package cipher;

import java.security.GeneralSecurityException;

/**
 * Gives the security engine (Cipher, Mac, ...) for an algorithm name.
 */
public interface CipherFactory {
    Object deriveKey(String algorithm) throws GeneralSecurityException;
}
