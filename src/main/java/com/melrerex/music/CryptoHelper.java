package com.melrerex.music;

/**
 * Stand-in for the app's string cipher: the real one is not part of this code. The string
 * resources hold placeholders, so both directions give their argument back unchanged and the
 * secret key is empty.
 */
class CryptoHelper {
    private static final CryptoHelper instance = new CryptoHelper();

    static CryptoHelper getInstance() {
        return instance;
    }

    String decryptedstr(String s) {
        return s;
    }

    String encryptedstr(String s) {
        return s;
    }

    String getSecretKey() {
        return "";
    }
}
