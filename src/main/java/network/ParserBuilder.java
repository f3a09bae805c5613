/*
 * Picks the Decryptor for an answer: the given one, or a pass-through that returns the text
 * unchanged when plain is set or no decryptor is given.
 */
package network;

import crypt.Decryptor;

/**
 * Builds how an answer's text is read: through the request's cipher, or as it came.
 */
public class ParserBuilder {
    private final boolean plain;

    public ParserBuilder(boolean plain) {
        this.plain = plain;
    }

    public Decryptor build(final Decryptor decryptor) {
        if (plain || decryptor == null) {
            return data -> data;
        }
        return decryptor;
    }
}
