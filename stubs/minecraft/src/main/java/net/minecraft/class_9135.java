package net.minecraft;

import io.netty.buffer.ByteBuf;

/** Stand-in for Minecraft's network/codec/PacketCodecs. */
public class class_9135 {
    /** VAR_INT: 7 bits a byte, low group first, high bit set while more bytes follow (at most 5). */
    public static final class_9139<ByteBuf, Integer> field_48550 = new class_9139<>() {
        @Override
        public Integer decode(ByteBuf buf) {
            return readVarInt(buf);
        }

        @Override
        public void encode(ByteBuf buf, Integer v) {
            writeVarInt(buf, v);
        }
    };

    /** byteArray: a var-int length then the bytes; a length over {@code max} fails either way. */
    public static class_9139<ByteBuf, byte[]> method_56895(int max) {
        return new class_9139<>() {
            @Override
            public byte[] decode(ByteBuf buf) {
                int n = readVarInt(buf);
                // Fails with IllegalStateException here, where Minecraft's codec throws netty's
                // DecoderException, and EncoderException when writing.
                if (n < 0 || n > max || n > buf.readableBytes()) {
                    throw new IllegalStateException("byte array of " + n + " bytes (max " + max + ", "
                            + buf.readableBytes() + " readable)");
                }
                byte[] out = new byte[n];
                buf.readBytes(out);
                return out;
            }

            @Override
            public void encode(ByteBuf buf, byte[] v) {
                if (v.length > max) throw new IllegalStateException("byte array of " + v.length + " bytes (max " + max + ")");
                writeVarInt(buf, v.length);
                buf.writeBytes(v);
            }
        };
    }

    static int readVarInt(ByteBuf buf) {
        int v = 0;
        for (int i = 0; i < 5; i++) {
            byte b = buf.readByte();
            v |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("var-int longer than 5 bytes");
    }

    static void writeVarInt(ByteBuf buf, int v) {
        while ((v & ~0x7F) != 0) {
            buf.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
    }
}
