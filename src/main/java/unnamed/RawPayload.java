/*
 * Immutable holder for an int digest, a byte array and a boolean flag; the array reference is
 * stored as passed.
 */
package unnamed;

public final class RawPayload {
    public final int digest;
    public final byte[] messages;
    public final boolean publicKey;

    public RawPayload(int digest, byte[] messages, boolean publicKey) {
        this.digest = digest;
        this.messages = messages;
        this.publicKey = publicKey;
    }
}
