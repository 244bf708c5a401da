/*
 * Defines a java.security.Provider named SecureRandomProvider, version 1.0, that registers no
 * services. Any algorithm lookup that names this provider therefore finds nothing and fails.
 */
package com.milefen.cameratranslator.security;

import java.security.Provider;

/**
 * AesDecryptor asks this provider for the SHA1PRNG that turns its key into the AES key of the
 * hidden service addresses and keys. On purpose it supplies no algorithm, so that those constants
 * stay undecoded here: getInstance throws, and decryptText returns "" through its own catch.
 */
public class SecureRandomProvider extends Provider {

    public SecureRandomProvider() {

        super("SecureRandomProvider", 1.0, "supplies no algorithm");
    }
}
