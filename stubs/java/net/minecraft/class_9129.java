// Stand-in for Minecraft 1.21's RegistryByteBuf (intermediary class_9129), host code: the bytes of
// one packet, written then read in order; reading past what was written throws.
package net.minecraft;

import java.nio.ByteBuffer;

public class class_9129 {
    private final ByteBuffer bytes = ByteBuffer.allocate(1024);
    private int readerIndex;

    public void writeInt(int value) {
        bytes.putInt(value);
    }

    public void writeBoolean(boolean value) {
        bytes.put((byte) (value ? 1 : 0));
    }

    public int readInt() {
        return bytes.getInt(advance(4));
    }

    public boolean readBoolean() {
        return bytes.get(advance(1)) != 0;
    }

    public int readableBytes() {
        return bytes.position() - readerIndex;
    }

    private int advance(int length) {
        if (length > readableBytes()) {
            throw new IndexOutOfBoundsException("read past the end of the packet");
        }
        readerIndex += length;
        return readerIndex - length;
    }
}
