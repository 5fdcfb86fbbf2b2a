/*
 * Replacement for the walle payload reader's SignatureNotFoundException (the library is not
 * served): the file holds no readable APK Signing Block.
 */
package com.support.libwalle;

public class SignatureNotFoundException extends Exception {
    public SignatureNotFoundException(String message) {
        super(message);
    }
}
