/*
 * Computes a SHA1 digest of an installed package's signing certificate, using a digest lookup that
 * returns null instead of throwing when the algorithm is unavailable.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.security.PermissionCheckerProvider;

public abstract class SignatureUtils {

    public static byte[] getSignature(final Context context, final String packageName) throws PackageManager.NameNotFoundException {
        final PackageInfo packageInfo = PermissionCheckerProvider.get(context).getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        byte[] hash = null;
        // Only a package with exactly one signature is hashed; with none, with several, or with no
        // digest available, the method returns null.
        if (packageInfo.signatures != null && packageInfo.signatures.length == 1) {
            MessageDigest messageDigest = SignatureUtils.getMessageDigest("SHA1");
            if (messageDigest != null) {
                hash = messageDigest.digest(packageInfo.signatures[0].toByteArray());
            }
        }
        return hash;
    }
    public static MessageDigest getMessageDigest(final String algorithm) {
        // Requests the algorithm up to two times and returns null when neither attempt succeeds.
        for (int i = 0; i < 2; i++) {
            try {
                final MessageDigest instance = MessageDigest.getInstance(algorithm);
                if (instance != null) {
                    return instance;
                }
            } catch (final NoSuchAlgorithmException unused) {
            }
        }
        return null;
    }
}
