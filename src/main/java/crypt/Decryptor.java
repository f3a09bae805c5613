/*
 * Implementations take the encrypted answer's text and return the decrypted text.
 */
package crypt;

/**
 * Turns the text of an encrypted answer into plain text.
 */
public interface Decryptor {
    String decrypt(String data);
}
