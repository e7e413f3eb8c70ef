/*
 * Verifies a Play purchase in two steps: it rebuilds the RSA public key from its Base64 X.509
 * form, then checks the Base64 signature against the UTF-8 bytes of the purchase text.
 * verifyPurchase is the only entry point. Its helpers throw, and it turns every failure into
 * false.
 */
package in.mellavo.common.payments;

import android.text.TextUtils;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's data was signed by Google Play with the app's key.
 */
public class Security {

    /**
     * The key is parsed as RSA and the signature checked over a SHA-1 digest; both names must
     * match how the data was signed, or every check fails.
     */
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under
     * base64PublicKey (a Base64 X.509 RSA public key). An empty argument, a key that does not
     * parse, or a signature that is not Base64 or does not match gives false.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // A null or empty argument is rejected before any decoding.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w("WordTrek", "Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = generatePublicKey(base64PublicKey);
            return verify(key, signedData, signature);
        } catch (Exception e) {
            Log.w("WordTrek", "Purchase verification failed: " + e.toString());
            return false;
        }
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) throws Exception {
        byte[] decodedKey = Base64.decode(encodedPublicKey);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
        return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
    }

    private static boolean verify(PublicKey publicKey, String signedData, String signature) throws Exception {
        byte[] signatureBytes = Base64.decode(signature);
        Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
        verifier.initVerify(publicKey);
        // The bytes must be exactly the ones that were signed, so signedData has to arrive
        // unchanged, whitespace included.
        verifier.update(signedData.getBytes("UTF-8"));
        if (!verifier.verify(signatureBytes)) {
            Log.w("WordTrek", "Purchase verification failed: signature does not match.");
            return false;
        }
        return true;
    }
}
