/*
 * Declares each small client-server message as a record that holds its fields, a payload TYPE and
 * a stream CODEC. It also converts machine runs between ServerSettings.Run lists and NBT lists.
 * The part codecs are shared static fields, each built from ones declared above it. The of()
 * overloads turn one to four part codecs, getters and a constructor into a record codec. Encode
 * and decode failures leave the codec lambdas as unchecked exceptions, never as a partly filled
 * record.
 */
package com.ixrorex.cyanotype.network;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.data.ServerSettings;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * The fixed-shape messages between client and server (anything of unbounded size goes through
 * {@link Chunked}), and the run-list form that {@link SetMachine} carries.
 *
 * <p>The codecs are built from the same parts as {@link Chunked.Chunk}'s: var-ints, byte arrays and
 * the five-part tuple. Strings travel as UTF-8 bytes, booleans as 0 or 1, tags as compressed NBT,
 * lists as a count and their items; a codec of fewer than five parts fills the rest with a 0.
 */
public final class Payloads
{
    private Payloads() {
    }

    /**
     * A single cap on every byte-array part, and so on a string's UTF-8 length, on a packed tag
     * and on a whole packed list.
     */
    private static final int MAX_BYTES = 1_000_000;
    // Cap on a tag's unpacked size, so a small packed tag cannot inflate without bound.
    private static final long MAX_TAG = 8L * 1024 * 1024;

    /**
     * Variable-length int: values 0 to 127 take one byte, so each zero pad costs one byte, while
     * negative values take five.
     */
    private static final class_9139<ByteBuf, Integer> INT = class_9135.field_48550;
    /**
     * Length-prefixed byte array; the library codec refuses arrays longer than MAX_BYTES.
     */
    private static final class_9139<ByteBuf, byte[]> BYTES = class_9135.method_56895(MAX_BYTES);
    /**
     * Counts bytes, not characters: é is two UTF-8 bytes, so 500,000 of them already reach the
     * cap. Malformed bytes decode to replacement characters rather than failing.
     */
    private static final class_9139<ByteBuf, String> STRING =
            of(BYTES, s -> s.getBytes(StandardCharsets.UTF_8), b -> new String(b, StandardCharsets.UTF_8));
    /**
     * Any nonzero int reads as true, so a received 5 decodes the same as 1.
     */
    private static final class_9139<ByteBuf, Boolean> BOOL = of(INT, b -> b ? 1 : 0, i -> i != 0);
    /**
     * The compound travels gzip-compressed through pack and unpack and is capped twice: its packed
     * bytes by MAX_BYTES and its unpacked size by MAX_TAG.
     */
    private static final class_9139<ByteBuf, class_2487> TAG = of(BYTES, Payloads::pack, Payloads::unpack);
    /**
     * Items go through writeUTF, whose modified UTF-8 form allows at most 65,535 bytes per string;
     * a longer one fails the encode with an UncheckedIOException.
     */
    private static final class_9139<ByteBuf, List<String>> STRINGS =
            list(DataOutputStream::writeUTF, in -> in.readUTF());
    /**
     * Each item takes a fixed four bytes, unlike INT's var-ints: picks [2, 0] become a 4-byte
     * count plus 8 bytes.
     */
    private static final class_9139<ByteBuf, List<Integer>> INTS =
            list(DataOutputStream::writeInt, DataInputStream::readInt);

    // ---- to server ----------------------------------------------------------------

    /** Asks the server to send settings, trees and progress again. */
    public record RequestSync() implements class_8710
    {
        public static final class_8710.class_9154<RequestSync> TYPE = type("request_sync");
        /**
         * Carries no data: one var-int 0 for the value plus four pad zeros, five bytes in all, and
         * decoding ignores every one of them.
         */
        public static final class_9139<ByteBuf, RequestSync> CODEC = of(INT, p -> 0, i -> new RequestSync());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            // Each record returns its own static TYPE, so a payload's identity never depends on
            // its field values.
            return TYPE;
        }
    }

    /** Opens the station menu away from any block. */
    public record OpenPortable() implements class_8710
    {
        public static final class_8710.class_9154<OpenPortable> TYPE = type("open_portable");
        /**
         * Has the same empty five-byte shape as RequestSync; only the TYPE tells the two apart.
         */
        public static final class_9139<ByteBuf, OpenPortable> CODEC = of(INT, p -> 0, i -> new OpenPortable());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    public record TeamAction(String op, String arg, String arg2) implements class_8710
    {
        public static final class_8710.class_9154<TeamAction> TYPE = type("team_action");
        /**
         * The order of parts is the wire order: op, arg, arg2, then two pad zeros.
         */
        public static final class_9139<ByteBuf, TeamAction> CODEC =
                of(STRING, TeamAction::op, STRING, TeamAction::arg, STRING, TeamAction::arg2, TeamAction::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    public record TogglePin(String tree, String node) implements class_8710
    {
        public static final class_8710.class_9154<TogglePin> TYPE = type("toggle_pin");
        /**
         * Two strings, then three pads; make gets the decoded strings in wire order.
         */
        public static final class_9139<ByteBuf, TogglePin> CODEC =
                of(STRING, TogglePin::tree, STRING, TogglePin::node, TogglePin::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    /** Dev: completes a node without its costs. */
    public record ForceComplete(String tree, String node) implements class_8710
    {
        public static final class_8710.class_9154<ForceComplete> TYPE = type("force_complete");
        public static final class_9139<ByteBuf, ForceComplete> CODEC =
                of(STRING, ForceComplete::tree, STRING, ForceComplete::node, ForceComplete::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    public record Research(String tree, String node) implements class_8710
    {
        public static final class_8710.class_9154<Research> TYPE = type("research");
        public static final class_9139<ByteBuf, Research> CODEC =
                of(STRING, Research::tree, STRING, Research::node, Research::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    public record ResetNode(String tree, String node) implements class_8710
    {
        public static final class_8710.class_9154<ResetNode> TYPE = type("reset_node");
        public static final class_9139<ByteBuf, ResetNode> CODEC =
                of(STRING, ResetNode::tree, STRING, ResetNode::node, ResetNode::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    /** Pins ("tree/node") from the old client-side pin file. */
    public record PinsImport(List<String> keys) implements class_8710
    {
        public static final class_8710.class_9154<PinsImport> TYPE = type("pins_import");
        /**
         * The whole key list travels as one byte array, so its count and all its writeUTF strings
         * share the MAX_BYTES cap.
         */
        public static final class_9139<ByteBuf, PinsImport> CODEC = of(STRINGS, PinsImport::keys, PinsImport::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    public record SelectTree(String tree) implements class_8710
    {
        public static final class_8710.class_9154<SelectTree> TYPE = type("select_tree");
        public static final class_9139<ByteBuf, SelectTree> CODEC = of(STRING, SelectTree::tree, SelectTree::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    public record CollectAll(String tree) implements class_8710
    {
        public static final class_8710.class_9154<CollectAll> TYPE = type("collect_all");
        public static final class_9139<ByteBuf, CollectAll> CODEC = of(STRING, CollectAll::tree, CollectAll::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    public record ResetTree(String tree) implements class_8710
    {
        public static final class_8710.class_9154<ResetTree> TYPE = type("reset_tree");
        public static final class_9139<ByteBuf, ResetTree> CODEC = of(STRING, ResetTree::tree, ResetTree::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    public record DeleteTree(String id) implements class_8710
    {
        public static final class_8710.class_9154<DeleteTree> TYPE = type("delete_tree");
        public static final class_9139<ByteBuf, DeleteTree> CODEC = of(STRING, DeleteTree::id, DeleteTree::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    public record SetFallbackLocale(String code) implements class_8710
    {
        public static final class_8710.class_9154<SetFallbackLocale> TYPE = type("set_fallback_locale");
        public static final class_9139<ByteBuf, SetFallbackLocale> CODEC =
                of(STRING, SetFallbackLocale::code, SetFallbackLocale::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    /** World settings; the seven switches travel as one bit set (bit 0 book … bit 6 rpg). */
    public record SetSettings(boolean book, boolean quest, String skin, boolean lab, boolean hints, boolean teams,
            boolean teamRewards, boolean rpg) implements class_8710
    {
        public static final class_8710.class_9154<SetSettings> TYPE = type("set_settings");
        /**
         * Example: with book, lab and rpg on, the flags are 1 + 4 + 64 = 69, and decoding tests
         * the same masks. skin is not a flag; it travels as the second part and is placed back as
         * the third constructor argument.
         */
        public static final class_9139<ByteBuf, SetSettings> CODEC = of(
                INT, s -> bits(s.book(), s.quest(), s.lab(), s.hints(), s.teams(), s.teamRewards(), s.rpg()),
                STRING, SetSettings::skin,
                (f, skin) -> new SetSettings((f & 1) != 0, (f & 2) != 0, skin, (f & 4) != 0, (f & 8) != 0,
                        (f & 16) != 0, (f & 32) != 0, (f & 64) != 0));

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    /** Machine settings; {@code fluids} and {@code sources} are {@link #encodeRuns} lists, sent as one tag. */
    public record SetMachine(int fe, class_2499 fluids, class_2499 sources, int bufFe, int bufMb, int bufSrc)
            implements class_8710
    {
        public static final class_8710.class_9154<SetMachine> TYPE = type("set_machine");
        /**
         * Uses all five slots with no padding: fe, one tag holding both run lists, then the three
         * buffer sizes.
         */
        public static final class_9139<ByteBuf, SetMachine> CODEC = class_9139.method_56906(
                INT, SetMachine::fe,
                TAG, SetMachine::runsTag,
                INT, SetMachine::bufFe,
                INT, SetMachine::bufMb,
                INT, SetMachine::bufSrc,
                (fe, runs, fu, mb, src) -> new SetMachine(fe, runs.method_10554("fluids", 10),
                        runs.method_10554("sources", 10), fu, mb, src));

        /**
         * Both lists ride in one compound under the keys fluids and sources. On decode, getList
         * asks for compound elements (type 10), and vanilla NBT gives an empty list for an absent
         * key or another element type.
         */
        private class_2487 runsTag()
        {
            final class_2487 t = new class_2487();
            t.method_10566("fluids", fluids);
            t.method_10566("sources", sources);
            return t;
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    public record SetPortable(boolean on) implements class_8710
    {
        public static final class_8710.class_9154<SetPortable> TYPE = type("set_portable");
        public static final class_9139<ByteBuf, SetPortable> CODEC = of(BOOL, SetPortable::on, SetPortable::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    public record DevToggle(boolean on) implements class_8710
    {
        public static final class_8710.class_9154<DevToggle> TYPE = type("dev_toggle");
        public static final class_9139<ByteBuf, DevToggle> CODEC = of(BOOL, DevToggle::on, DevToggle::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    /** Puts an item into ({@code take} false) or takes it out of a node's socket {@code index}. */
    public record Socket(String tree, String node, int index, boolean take) implements class_8710
    {
        public static final class_8710.class_9154<Socket> TYPE = type("socket");
        /**
         * Four parts and one pad: tree, node, index as a var-int, and take as 0 or 1.
         */
        public static final class_9139<ByteBuf, Socket> CODEC =
                of(STRING, Socket::tree, STRING, Socket::node, INT, Socket::index, BOOL, Socket::take, Socket::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    public record SetLab(int xpNode, int xpTree, boolean bucket, int scanRadius) implements class_8710
    {
        public static final class_8710.class_9154<SetLab> TYPE = type("set_lab");
        /**
         * Four parts and one pad, in the order xpNode, xpTree, bucket, scanRadius; the booleans
         * and ints share the same var-int form.
         */
        public static final class_9139<ByteBuf, SetLab> CODEC =
                of(INT, SetLab::xpNode, INT, SetLab::xpTree, BOOL, SetLab::bucket, INT, SetLab::scanRadius, SetLab::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    /** Currency and source definitions: lists {@code currencies} and {@code sources} in one tag. */
    public record SetDefs(class_2487 tag) implements class_8710
    {
        public static final class_8710.class_9154<SetDefs> TYPE = type("set_defs");
        public static final class_9139<ByteBuf, SetDefs> CODEC = of(TAG, SetDefs::tag, SetDefs::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    /** The reward picked for each choice of a node, in the node's choice order. */
    public record ChooseRewards(String tree, String node, List<Integer> picks) implements class_8710
    {
        public static final class_8710.class_9154<ChooseRewards> TYPE = type("choose_rewards");
        public static final class_9139<ByteBuf, ChooseRewards> CODEC =
                of(STRING, ChooseRewards::tree, STRING, ChooseRewards::node, INTS, ChooseRewards::picks,
                        ChooseRewards::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    /** Research through the check mark {@code index} of a node. */
    public record ClickCheck(String tree, String node, int index) implements class_8710
    {
        public static final class_8710.class_9154<ClickCheck> TYPE = type("click_check");
        /**
         * Three parts and two pads; an index from 0 to 127 costs one byte.
         */
        public static final class_9139<ByteBuf, ClickCheck> CODEC =
                of(STRING, ClickCheck::tree, STRING, ClickCheck::node, INT, ClickCheck::index, ClickCheck::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    /** A new tree named {@code name}, seeded from {@code preset} (empty tag: no preset). */
    public record CreateTree(String name, class_2487 preset) implements class_8710
    {
        public static final class_8710.class_9154<CreateTree> TYPE = type("create_tree");
        public static final class_9139<ByteBuf, CreateTree> CODEC =
                of(STRING, CreateTree::name, TAG, CreateTree::preset, CreateTree::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    // ---- to client ----------------------------------------------------------------

    public record SyncTeam(class_2487 tag) implements class_8710
    {
        public static final class_8710.class_9154<SyncTeam> TYPE = type("sync_team");
        public static final class_9139<ByteBuf, SyncTeam> CODEC = of(TAG, SyncTeam::tag, SyncTeam::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    public record SyncSettings(class_2487 tag) implements class_8710
    {
        public static final class_8710.class_9154<SyncSettings> TYPE = type("sync_settings");
        public static final class_9139<ByteBuf, SyncSettings> CODEC = of(TAG, SyncSettings::tag, SyncSettings::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    /** Nodes of {@code tree} waiting for the player to pick their rewards. */
    public record OpenChoices(String tree, List<String> nodes) implements class_8710
    {
        public static final class_8710.class_9154<OpenChoices> TYPE = type("open_choices");
        /**
         * The node ids are written with writeUTF inside one array, so each id is held to 65,535
         * bytes as well.
         */
        public static final class_9139<ByteBuf, OpenChoices> CODEC =
                of(STRING, OpenChoices::tree, STRINGS, OpenChoices::nodes, OpenChoices::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    public record ShowToast(String title, String text, String icon) implements class_8710
    {
        public static final class_8710.class_9154<ShowToast> TYPE = type("show_toast");
        /**
         * Three strings and two pads, each string bounded by the byte-array cap on its UTF-8 form.
         */
        public static final class_9139<ByteBuf, ShowToast> CODEC =
                of(STRING, ShowToast::title, STRING, ShowToast::text, STRING, ShowToast::icon, ShowToast::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    // ---- runs ---------------------------------------------------------------------

    /** Runs in the form ServerSettings saves them: a list of {@code {id, amount}} compounds. */
    public static class_2499 encodeRuns(final List<ServerSettings.Run> runs)
    {
        // Example: a run with id x and amount 3 becomes the compound {id: x, amount: 3}; the list
        // keeps the input order.
        final class_2499 out = new class_2499();
        for (final ServerSettings.Run r : runs)
        {
            final class_2487 c = new class_2487();
            c.method_10582("id", r.id());
            c.method_10569("amount", r.amount());
            out.add(c);
        }
        return out;
    }

    /**
     * Reads runs back from any list. Entries that are not compounds, or lack a key, come out with an empty
     * id or 0, and ServerSettings.setRuns drops them; a list that cannot be read at all gives none.
     */
    public static List<ServerSettings.Run> decodeRuns(final class_2499 list)
    {
        // A null list yields an immutable empty list, so callers must not add to the result.
        if (list == null)
        {
            return List.of();
        }
        try
        {
            return ServerSettings.runsFrom(list);
        }
        catch (final RuntimeException e)
        {
            // A runtime exception from runsFrom discards every run read so far and returns the
            // same immutable empty list.
            return List.of();
        }
    }

    // ---- codec parts --------------------------------------------------------------

    private static <T extends class_8710> class_8710.class_9154<T> type(final String name)
    {
        // Called once per record class, when that class's TYPE field initializes.
        return new class_8710.class_9154<>(Cyanotype.id(name));
    }

    /** Fills an unused tuple part. */
    private static <T> Function<T, Integer> pad()
    {
        // The value is ignored; encoding always writes var-int 0, one byte, and the of() decoders
        // drop what they read in these slots.
        return v -> 0;
    }

    private static <T, A> class_9139<ByteBuf, T> of(final class_9139<ByteBuf, A> a, final Function<T, A> fa,
            final Function<A, T> make)
    {
        // One real part: slot 1 carries the value, and slots 2 to 5 are pads whose decoded values
        // p, q, r and s are dropped.
        return class_9139.method_56906(a, fa, INT, pad(), INT, pad(), INT, pad(), INT, pad(),
                (x, p, q, r, s) -> make.apply(x));
    }

    private static <T, A, B> class_9139<ByteBuf, T> of(final class_9139<ByteBuf, A> a, final Function<T, A> fa,
            final class_9139<ByteBuf, B> b, final Function<T, B> fb, final BiFunction<A, B, T> make)
    {
        // Two real parts, then three pads; make gets the first two decoded values in wire order.
        return class_9139.method_56906(a, fa, b, fb, INT, pad(), INT, pad(), INT, pad(),
                (x, y, p, q, r) -> make.apply(x, y));
    }

    private static <T, A, B, C> class_9139<ByteBuf, T> of(final class_9139<ByteBuf, A> a, final Function<T, A> fa,
            final class_9139<ByteBuf, B> b, final Function<T, B> fb, final class_9139<ByteBuf, C> c,
            final Function<T, C> fc, final Function3<A, B, C, T> make)
    {
        return class_9139.method_56906(a, fa, b, fb, c, fc, INT, pad(), INT, pad(),
                (x, y, z, p, q) -> make.apply(x, y, z));
    }

    private static <T, A, B, C, D> class_9139<ByteBuf, T> of(final class_9139<ByteBuf, A> a, final Function<T, A> fa,
            final class_9139<ByteBuf, B> b, final Function<T, B> fb, final class_9139<ByteBuf, C> c,
            final Function<T, C> fc, final class_9139<ByteBuf, D> d, final Function<T, D> fd,
            final Function4<A, B, C, D, T> make)
    {
        // Four real parts leave one pad; five real parts go straight to the composite, as
        // SetMachine does.
        return class_9139.method_56906(a, fa, b, fb, c, fc, d, fd, INT, pad(),
                (x, y, z, w, p) -> make.apply(x, y, z, w));
    }

    /**
     * Bit i is set when flags[i] is true; seven flags keep the result within 0 to 127, so it fits
     * in one var-int byte.
     */
    private static int bits(final boolean... flags)
    {
        int f = 0;
        for (int i = 0; i < flags.length; i++)
        {
            f |= flags[i] ? 1 << i : 0;
        }
        return f;
    }

    /**
     * Writes the compound as gzip-compressed NBT into an in-memory buffer.
     */
    private static byte[] pack(final class_2487 tag)
    {
        try
        {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            class_2507.method_10634(tag, out);
            return out.toByteArray();
        }
        catch (final Exception e)
        {
            // A codec lambda cannot throw checked exceptions, so any failure becomes an unchecked
            // IllegalStateException that aborts the encode.
            throw new IllegalStateException("could not pack a tag", e);
        }
    }

    private static class_2487 unpack(final byte[] data)
    {
        try
        {
            // The accounter's quota is MAX_TAG, 8 × 1024 × 1024 = 8,388,608 bytes; going past it
            // throws, and the catch below receives that exception.
            return class_2507.method_10629(new ByteArrayInputStream(data), class_2505.method_53899(MAX_TAG));
        }
        catch (final Exception e)
        {
            // Corrupt gzip, bad NBT or an exceeded quota all end here, and the decode fails as a
            // whole instead of yielding a partial tag.
            throw new IllegalStateException("could not read a tag", e);
        }
    }

    /**
     * Like a BiConsumer but allowed to throw IOException, so method references such as
     * DataOutputStream::writeUTF fit directly.
     */
    private interface Put<E>
    {
        void put(DataOutputStream out, E item) throws IOException;
    }

    /**
     * Reader counterpart of Put: readInt and readUTF throw IOException, which the
     * java.util.function types do not allow.
     */
    private interface Get<E>
    {
        E get(DataInputStream in) throws IOException;
    }

    /** A list as one byte array: its size, then each item. */
    private static <E> class_9139<ByteBuf, List<E>> list(final Put<E> put, final Get<E> get)
    {
        // Built on the one-part of(), so the whole list is one BYTES value plus four pad zeros.
        // Example: a list of a and bc packs to a 4-byte count of 2, then 00 01 a and 00 02 b c, 11
        // bytes, behind a one-byte var-int length of 11.
        return of(BYTES, l -> {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes))
            {
                // The count is a fixed 4-byte int, not a var-int, and is written before any item.
                out.writeInt(l.size());
                for (final E e : l)
                {
                    put.put(out, e);
                }
            }
            catch (final IOException e)
            {
                throw new UncheckedIOException(e);
            }
            // Read after try-with-resources has closed the DataOutputStream, so every written byte
            // is in the array.
            return bytes.toByteArray();
        }, b -> {
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(b)))
            {
                // A negative count skips the loop and gives an empty list.
                final int n = in.readInt();
                // Each item takes at least two bytes, so a count too big fails at the end of the array.
                final List<E> l = new ArrayList<>();
                // The list starts empty rather than sized to n, so a large claimed count allocates
                // nothing before its items are actually read.
                for (int i = 0; i < n; i++)
                {
                    l.add(get.get(in));
                }
                return l;
            }
            catch (final IOException e)
            {
                // Running out of bytes (EOFException) or malformed modified UTF-8 from readUTF
                // lands here and fails the decode as an unchecked exception.
                throw new UncheckedIOException(e);
            }
        });
    }
}
