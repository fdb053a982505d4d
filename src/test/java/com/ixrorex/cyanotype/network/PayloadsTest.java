/*
 * Checks the payload records of Payloads in two ways. everyPayloadRoundTrips builds at least one
 * instance of each record. For each, it checks that the record's static TYPE is the instance's own
 * type. It then encodes the instance with the record's static CODEC, decodes it, and requires an
 * equal result and an emptied buffer. Finally it matches the number of distinct classes against
 * the records Payloads declares. decodeRunsToleratesJunk feeds null and malformed lists through
 * Payloads.decodeRuns and then ServerSettings.cleanRuns with a limit of 1000, expecting only
 * well-formed runs to survive.
 */
package com.ixrorex.cyanotype.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ixrorex.cyanotype.data.ServerSettings;
import com.ixrorex.cyanotype.data.ServerSettings.Run;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.junit.jupiter.api.Test;

class PayloadsTest {

    /**
     * Fills a fresh class_2487 with two entries: key with value, and key + "_n" with
     * value.length(), so tag("skin", "brass") also carries 5. The tag-carrying payloads then have
     * more than one field to compare after decoding.
     */
    private static class_2487 tag(String key, String value) {
        class_2487 t = new class_2487();
        t.method_10582(key, value);
        t.method_10569(key + "_n", value.length());
        return t;
    }

    /** Each payload goes through its own CODEC in a real buffer and comes back equal, with nothing left over. */
    @Test
    @SuppressWarnings("unchecked")
    void everyPayloadRoundTrips() throws Exception {
        // The values sit near edges so that sign, width or encoding slips change the decoded
        // record: the negative -7, non-ASCII "täm ✓", an empty "" path, amounts up to
        // 2_000_000_000, and choice indices -1 and 400.
        List<class_8710> all = new ArrayList<>(List.of(
                new Payloads.RequestSync(), new Payloads.OpenPortable(),
                new Payloads.TeamAction("invite", "Alex", "täm ✓"),
                new Payloads.TogglePin("t1", "n1"), new Payloads.ForceComplete("t2", "n2"),
                new Payloads.Research("t3", "n3"), new Payloads.ResetNode("t4", "n4"),
                new Payloads.PinsImport(List.of("a/b", "c/d", "")),
                new Payloads.SelectTree("s"), new Payloads.CollectAll("c"), new Payloads.ResetTree("r"),
                new Payloads.DeleteTree("d"), new Payloads.SetFallbackLocale("de_de"),
                new Payloads.SetMachine(-7, Payloads.encodeRuns(List.of(new Run("minecraft:water", 250))),
                        Payloads.encodeRuns(List.of(new Run("mana", 9), new Run("source", 1_000_000_000))),
                        2_000_000_000, 300, 4),
                new Payloads.SetPortable(true), new Payloads.DevToggle(false),
                new Payloads.Socket("st", "sn", 129, true),
                new Payloads.SetLab(11, 70_000, true, -1),
                new Payloads.SetDefs(tag("currencies", "gold")),
                new Payloads.ChooseRewards("ct", "cn", List.of(2, 0, -1, 400)),
                new Payloads.ClickCheck("kt", "kn", 3),
                new Payloads.CreateTree("My tree", tag("preset", "grid")),
                new Payloads.SyncTeam(tag("team", "red")), new Payloads.SyncSettings(tag("skin", "brass")),
                new Payloads.OpenChoices("ot", List.of("x", "y")),
                new Payloads.ShowToast("title", "text", "minecraft:apple")));
        // One switch on at a time, so a swapped or dropped switch shows.
        for (int i = 0; i < 7; i++) {
            // For i from 0 to 6 exactly one of the seven booleans is true, and the text runs
            // "skin0" to "skin6"; the seven instances still add one class to seen.
            all.add(new Payloads.SetSettings(i == 0, i == 1, "skin" + i, i == 2, i == 3, i == 4, i == 5, i == 6));
        }
        // A set, so repeated classes such as the seven SetSettings count once and seen.size() is
        // the number of record types covered.
        Set<Class<?>> seen = new HashSet<>();
        for (class_8710 p : all) {
            Class<?> c = p.getClass();
            seen.add(c);
            // TYPE and CODEC are read by reflection as public static fields; a record lacking
            // either makes getField throw NoSuchFieldException and fails the test. assertSame
            // demands the very instance the payload reports, not merely an equal one.
            assertSame(c.getField("TYPE").get(null), p.method_56479(), c.getSimpleName());
            // Unchecked cast, since the field's static type is lost through reflection; the codec
            // is then used only on the payload whose class it was read from.
            class_9139<? super class_9129, class_8710> codec =
                    (class_9139<? super class_9129, class_8710>) c.getField("CODEC").get(null);
            // Unpooled.buffer() grows as bytes are written, so no payload size needs to be known
            // up front; registries are passed as null.
            class_9129 buf = new class_9129(Unpooled.buffer(), null);
            codec.encode(buf, p);
            assertEquals(p, codec.decode(buf), c.getSimpleName());
            // Zero readable bytes proves decode consumed exactly what encode wrote; a field
            // written but never read would leave bytes behind even if the records compared equal.
            assertEquals(0, buf.readableBytes(), c.getSimpleName());
        }
        // Every record Payloads declares was in the list.
        assertEquals(Arrays.stream(Payloads.class.getDeclaredClasses()).filter(Class::isRecord).count(), seen.size());
    }

    /** Whatever list arrives, decodeRuns returns something setRuns can clean; good entries survive. */
    @Test
    void decodeRunsToleratesJunk() {
        // decodeRuns must accept a null list and give an empty list rather than throw.
        assertEquals(List.of(), Payloads.decodeRuns(null));
        class_2499 strings = new class_2499();
        // A list holding a bare string entry instead of run entries; after cleaning nothing may
        // remain.
        strings.add(class_2519.method_23256("minecraft:lava"));
        assertEquals(List.of(), ServerSettings.cleanRuns(Payloads.decodeRuns(strings), 1000));
        // Mixed input: a good water run of 5, a run whose id is a blank " ", an entry with a
        // number for id and a string for amount, and an empty class_2487. Only the water run of 5
        // may come out of cleanRuns.
        class_2499 mixed = Payloads.encodeRuns(List.of(new Run("minecraft:water", 5), new Run(" ", 9)));
        class_2487 wrongTypes = new class_2487();
        wrongTypes.method_10569("id", 3);
        wrongTypes.method_10582("amount", "lots");
        mixed.add(wrongTypes);
        mixed.add(new class_2487());
        assertEquals(List.of(new Run("minecraft:water", 5)), ServerSettings.cleanRuns(Payloads.decodeRuns(mixed), 1000));
    }
}
