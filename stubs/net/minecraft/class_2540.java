// Stand-in for Minecraft's FriendlyByteBuf / PacketByteBuf (intermediary class_2540). A growable big-endian byte buffer
// with separate read and write positions (no netty).
package net.minecraft;

import java.util.Arrays;

public class class_2540 {
    private byte[] bytes;
    private int writerIndex;
    private int readerIndex;

    public class_2540() {
        this.bytes = new byte[64];
    }

    // A buffer to read the given bytes from.
    public class_2540(byte[] data) {
        this.bytes = Arrays.copyOf(data, Math.max(data.length, 1));
        this.writerIndex = data.length;
    }

    private void ensure(int extra) {
        if (writerIndex + extra > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + extra));
        }
    }

    private void need(int count) {
        if (readerIndex + count > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + count + ") exceeds writerIndex(" + writerIndex + ")");
        }
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public byte[] toByteArray() {
        return Arrays.copyOfRange(bytes, readerIndex, writerIndex);
    }

    public class_2540 writeByte(int value) {
        ensure(1);
        bytes[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        need(1);
        return bytes[readerIndex++];
    }

    public class_2540 writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) writeByte((int) (value >>> shift));
        return this;
    }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) value = (value << 8) | (readByte() & 0xFFL);
        return value;
    }

    // writeVarInt: 7 bits per byte, high bit set while more follow
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    // readVarInt
    public int method_10816() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
        throw new RuntimeException("VarInt too big");
    }
}
