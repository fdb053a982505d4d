package com.ixrorex.cyanotype.network;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.platform.NetCtx;
import com.ixrorex.cyanotype.platform.Platform;
import com.mojang.logging.LogUtils;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.slf4j.Logger;

/**
 * Any message of unbounded size, delivered in pieces and stitched back together on arrival.
 *
 * <p>A message is packed as compressed NBT, cut into numbered pieces, and sent piece by piece. The receiver
 * holds the pieces per sender and kind, accepts them in any order, ignores duplicates, and rebuilds the
 * message once every piece is there. A piece from a newer message of the same kind replaces the unfinished
 * older one.
 */
public final class Chunked
{
    private static final Logger LOG = LogUtils.getLogger();

    private Chunked() {
    }

    // kind ids: travel inside every Chunk so the receiver routes to the right handler.
    public static final int K_TREES = 0;       // S2C
    public static final int K_SAVE_TREE = 1;   // C2S
    public static final int K_SAVE_TABLES = 2; // C2S
    public static final int K_PROGRESS = 3;    // S2C
    public static final int K_HIDDEN = 4;      // S2C
    public static final int K_REQ_REG = 5;     // C2S
    public static final int K_REG = 6;         // S2C
    public static final int K_IMG_UP = 7;      // C2S
    public static final int K_IMG_REQ = 8;     // C2S
    public static final int K_IMG = 9;         // S2C
    public static final int K_IMG_LIST_REQ = 10; // C2S
    public static final int K_IMG_LIST = 11;     // S2C

    // Pieces stay under the transport's payload limit; the reassembly cap is generous but bounded so a
    // hostile client drip-feeding forever can't grow us without limit.
    private static final int S2C_PIECE = 900_000;
    private static final int C2S_PIECE = 30_000;
    private static final int MAX_PIECES = 800;
    private static final int MAX_BYTES = 24 * 1024 * 1024;

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public record Chunk(int kind, int id, int index, int total, byte[] data) implements class_8710
    {
        public static final class_8710.class_9154<Chunk> TYPE = new class_8710.class_9154<>(Cyanotype.id("chunk"));
        public static final class_9139<ByteBuf, Chunk> CODEC = class_9139.method_56906(
                class_9135.field_48550, Chunk::kind,
                class_9135.field_48550, Chunk::id,
                class_9135.field_48550, Chunk::index,
                class_9135.field_48550, Chunk::total,
                class_9135.method_56895(1_000_000), Chunk::data,
                Chunk::new
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    // ---- sending ------------------------------------------------------------------

    private static List<Chunk> split(final int kind, final class_2487 tag, final int piece)
    {
        try
        {
            final ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
            class_2507.method_10634(tag, out);
            final byte[] all = out.toByteArray();
            // Ceiling division with a floor of one, so an empty payload still sends one empty
            // piece; e.g. 1,800,001 bytes at 900,000 gives 3 pieces.
            final int total = Math.max(1, (all.length + piece - 1) / piece);
            // One id per message lets the receiver tell a newer message of the same kind from
            // older pieces.
            final int id = NEXT_ID.incrementAndGet();
            final List<Chunk> list = new ArrayList<>(total);
            for (int i = 0; i < total; i++)
            {
                final int from = i * piece;
                final int to = Math.min(all.length, from + piece);
                final byte[] part = new byte[Math.max(0, to - from)];
                System.arraycopy(all, from, part, 0, part.length);
                list.add(new Chunk(kind, id, i, total, part));
            }
            return list;
        }
        catch (final Exception e)
        {
            // On a packing failure nothing is sent, since the caller gets an empty list.
            LOG.error("Cyanotype Research: could not pack a message of kind {}: {}", kind, e.toString());
            return List.of();
        }
    }

    public static void toPlayer(final class_3222 player, final int kind, final class_2487 tag)
    {
        for (final Chunk c : split(kind, tag, S2C_PIECE))
        {
            Platform.sendToPlayer(player, c);
        }
    }

    public static void toAll(final int kind, final class_2487 tag)
    {
        for (final Chunk c : split(kind, tag, S2C_PIECE))
        {
            Platform.sendToAllPlayers(c);
        }
    }

    public static void toServer(final int kind, final class_2487 tag)
    {
        for (final Chunk c : split(kind, tag, C2S_PIECE))
        {
            Platform.sendToServer(c);
        }
    }

    // ---- receiving ----------------------------------------------------------------

    private static final class Partial
    {
        final int id;
        final int total;
        final byte[][] parts;
        int got;
        long bytes;

        Partial(final int id, final int total)
        {
            this.id = id;
            this.total = total;
            this.parts = new byte[total][];
        }
    }

    /** Hands a rebuilt message of {@code kind} to its handler; the receiver routes on the kind id. */
    @FunctionalInterface
    public interface Handler
    {
        void handle(int kind, class_2487 tag);
    }

    private static final Map<String, Partial> PARTIALS = new ConcurrentHashMap<>();

    /** Drops any partially-received messages from the given player. */
    public static void forget(final UUID player)
    {
        PARTIALS.keySet().removeIf(k -> k.startsWith(player + "|"));
    }

    public static void clearAll()
    {
        PARTIALS.clear();
    }

    public static void receive(final Chunk c, final NetCtx ctx, final Handler h)
    {
        // Direction gate: a C2S piece is only accepted on the server, an S2C piece only on the client.
        final boolean toServer = ctx.isServer();
        // Kinds missing from this list count as server-to-client; a new C2S kind must be added
        // here or the server will drop it.
        final boolean c2sKind = c.kind() == K_SAVE_TREE || c.kind() == K_SAVE_TABLES || c.kind() == K_REQ_REG
                || c.kind() == K_IMG_UP || c.kind() == K_IMG_REQ || c.kind() == K_IMG_LIST_REQ;
        if (toServer != c2sKind)
        {
            return;
        }
        // Bounds are checked before the parts array is indexed or allocated, so a bad index or a
        // total over MAX_PIECES cannot throw or allocate a huge array.
        if (c.total() < 1 || c.total() > MAX_PIECES || c.index() < 0 || c.index() >= c.total())
        {
            return;
        }
        // Keys are "uuid|kind" on the server and "server|kind" on the client; forget relies on the
        // "uuid|" prefix.
        final String key = (toServer ? ctx.player().method_5667().toString() : "server") + "|" + c.kind();
        Partial p = PARTIALS.get(key);
        // A different id or total means a new message, so the unfinished one is discarded rather
        // than mixed with it.
        if (p == null || p.id != c.id() || p.total != c.total())
        {
            p = new Partial(c.id(), c.total());
            PARTIALS.put(key, p);
        }
        // A duplicate index neither overwrites the stored piece nor counts twice, so got reaches
        // total only once each index has arrived.
        if (p.parts[c.index()] == null)
        {
            p.parts[c.index()] = c.data();
            p.got++;
            p.bytes += c.data().length;
        }
        // Crossing the byte cap drops everything gathered so far for this key; the sender must
        // start again.
        if (p.bytes > MAX_BYTES)
        {
            PARTIALS.remove(key);
            return;
        }
        if (p.got < p.total)
        {
            return;
        }
        // The entry is removed before decoding, so a failing decode cannot leave a finished
        // message stuck in the map.
        PARTIALS.remove(key);

        // Complete: rebuild and dispatch. A corrupt stream is dropped rather than crashing the receiver.
        try
        {
            // The int cast is valid because p.bytes never exceeds MAX_BYTES once this point is
            // reached.
            final ByteArrayOutputStream all = new ByteArrayOutputStream((int) p.bytes);
            for (final byte[] part : p.parts)
            {
                all.write(part);
            }
            // The NBT read is capped at 64 MiB, separately from the 24 MiB limit on compressed
            // bytes.
            final class_2487 tag = class_2507.method_10629(
                    new ByteArrayInputStream(all.toByteArray()), class_2505.method_53899(64L * 1024 * 1024));
            h.handle(c.kind(), tag);
        }
        catch (final Throwable t) // NOSONAR - malformed remote data must never take the receiver down
        {
            LOG.error("Cyanotype Research: could not read a message of kind {} (ignored): {}", c.kind(), t.toString());
        }
    }
}
