package cipher;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;

/**
 * Makes one kind of JCE engine: 0 Cipher, 1 Mac, 2 MessageDigest, 3 Signature, 4 KeyAgreement,
 * 5 KeyPairGenerator, any other KeyFactory. A null provider takes the platform's preferred one.
 */
public final class CipherSource {
    public final int kind;

    public CipherSource(int kind) {
        this.kind = kind;
    }

    public Object create(String algorithm, Provider provider) throws GeneralSecurityException {
        switch (kind) {
            case 0: return provider == null ? Cipher.getInstance(algorithm) : Cipher.getInstance(algorithm, provider);
            case 1: return provider == null ? Mac.getInstance(algorithm) : Mac.getInstance(algorithm, provider);
            case 2: return provider == null ? MessageDigest.getInstance(algorithm) : MessageDigest.getInstance(algorithm, provider);
            case 3: return provider == null ? Signature.getInstance(algorithm) : Signature.getInstance(algorithm, provider);
            case 4: return provider == null ? KeyAgreement.getInstance(algorithm) : KeyAgreement.getInstance(algorithm, provider);
            case 5: return provider == null ? KeyPairGenerator.getInstance(algorithm) : KeyPairGenerator.getInstance(algorithm, provider);
            default: return provider == null ? KeyFactory.getInstance(algorithm) : KeyFactory.getInstance(algorithm, provider);
        }
    }
}
