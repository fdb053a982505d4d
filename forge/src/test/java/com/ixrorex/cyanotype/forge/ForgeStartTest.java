/*
 * Drives the Forge start through a host with one player, "Dev", whose output goes into a byte
 * buffer. run feeds console lines and returns only what they printed, and post fires Forge
 * game-bus events directly and reports whether one was cancelled. Most tests first write tree
 * files under config and reload, then check commands, a research done by clicking and holding on
 * the station screen, an API event listener, and the pickup, loot, toss, use, damage and hold
 * hooks against an uncompleted gate node. Each test gets a fresh world in a temporary directory
 * and stops it afterwards.
 */
package com.ixrorex.cyanotype.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorex.cyanotype.api.CyanotypeEvents;
import com.ixrorex.cyanotype.event.ResearchCompletedEvent;
import com.ixrorex.cyanotype.mixin.AbstractContainerScreenAccessor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_1299;
import net.minecraft.class_1735;
import net.minecraft.class_465;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.forge.ForgeExample;

/** The Forge start: the commands answer as on Fabric, a node is researched on the station screen, the API's events
 * reach listeners, and the hooks only Forge's events reach (pickup, loot, toss, finish-use, damage, player tick) work
 * when Forge fires those events (a use finishes from the console's `use`). */
class ForgeStartTest {
    @TempDir
    Path dir;

    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    private Host h;

    @BeforeEach
    void start() throws Exception {
        // The print stream flushes automatically, so each printed line reaches buf before run or
        // post reads it.
        h = ForgeExample.start(dir.resolve("f1"), "Dev", 4, new PrintStream(buf, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() {
        ForgeExample.stop(h);
    }

    /** Runs the lines and returns what the player saw. */
    private String run(String... lines) {
        // Output is cleared first, so the result covers only these lines.
        buf.reset();
        for (String l : lines) h.line(l);
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static void has(String out, String text) {
        assertTrue(out.contains(text), () -> "expected '" + text + "' in:\n" + out);
    }

    /** Posts on Forge's game bus as Forge would; true when a listener cancelled it. */
    private boolean post(net.minecraftforge.eventbus.api.Event e) {
        buf.reset();
        // Forge's post returns true when a listener cancelled the event; the pickup and toss tests
        // assert on this value.
        boolean cancelled = MinecraftForge.EVENT_BUS.post(e);
        h.flush();
        return cancelled;
    }

    private static ItemStack stack(String id) {
        // Builds a stack of one, whose string form is, for example, "1 minecraft:diamond"; the
        // loot and toss tests compare against that form.
        return new ItemStack(BuiltInRegistries.ITEM.method_10223(ResourceLocation.parse(id)));
    }

    private ItemEntity drop(String id) {
        // A loose item placed at 0.5, 64, 0.5 in the player's level, used as the subject of the
        // pickup, toss and loot events.
        return new ItemEntity(h.player.method_37908(), 0.5, 64, 0.5, stack(id));
    }

    private Animal cow() {
        // An anonymous Animal on a newly built entity type named "cow", used as the victim in the
        // drops and damage events.
        return new Animal(new class_1299<>("cow", false, null), h.player.method_37908()) { };
    }

    /** Tree t: start (completed, so the tree is discovered), gate (locks diamonds from pickup, drop and loot) and
     * three task nodes (eat bread, deal 5 damage, hold a stick for a second). */
    private void tree() throws Exception {
        Files.createDirectories(dir.resolve("config/cyanotype/trees"));
        // The hit task asks for 5 in total, which the damage test reaches with 3 and then 2; the
        // hold task is met within the 40 ticks its test runs.
        Files.writeString(dir.resolve("config/cyanotype/trees/t.snbt"), "{id:\"t\",title:\"T\",nodes:["
                + "{id:\"start\",title:\"Start\",x:0,y:0},"
                + "{id:\"gate\",title:\"Gate\",x:1,y:0,locks:[\"minecraft:diamond\"],lock_masks:[I;704]},"
                + "{id:\"eat\",title:\"Eat\",x:2,y:0,tasks:[{type:\"use_item\",args:[\"minecraft:bread\",\"1\"]}]},"
                + "{id:\"hit\",title:\"Hit\",x:3,y:0,tasks:[{type:\"damage\",args:[\"*\",\"5\",\"\",\"total\"]}]},"
                + "{id:\"hold\",title:\"Hold\",x:4,y:0,tasks:[{type:\"hold_item\",args:[\"minecraft:stick\",\"any\",\"1\"]}]}]}");
        // Only start is completed; gate stays uncompleted, so its lock on diamonds stays in force
        // in every hook test.
        run("/cyanotype reload", "/cyanotype complete Dev t start");
    }

    @Test
    void commandsAnswerAsOnFabric() {
        // With no tree files present, the tree list prints nothing at all.
        assertEquals("", run("/cyanotype tree list"));
        has(run("/cyanotype dev"), "dev mode: ON");
        has(run("/cyanotype list add tools minecraft:iron_pickaxe", "/cyanotype list show tools"), "@tools: minecraft:iron_pickaxe");
        // No currency is configured, so adding "gold" is refused.
        has(run("/cyanotype currency add @s gold 5"), "Unknown currency 'gold'");
        has(run("/cyanotype stage add @s bronze", "/cyanotype stage list Dev"), "Dev: [bronze]");
    }

    /** The "x y" of the first drawn text (an item icon) the screen dump shows whole on a line. */
    private String at(String text) {
        // A dump line such as "  100,40 [minecraft:coal]" trims and splits on commas and spaces
        // into "100", "40" and the text, and gives the click point "107 47".
        for (String l : run("screen").split("\n"))
            if (l.startsWith("  ") && l.endsWith(" " + text)) {
                String[] xy = l.trim().split("[, ]");
                return (Integer.parseInt(xy[0]) + 7) + " " + (Integer.parseInt(xy[1]) + 7);
            }
        throw new AssertionError(text + " not on the screen");
    }

    private int count(String item) {
        // Adds the counts of all inventory stacks whose string ends with the item id, so coal
        // split across several stacks is counted once as a total.
        return h.player.method_31548().field_7547.stream().filter(s -> s.toString().endsWith(" " + item)).mapToInt(ItemStack::method_7947).sum();
    }

    @Test
    void holdingAnAffordableNodeOnTheStationScreenResearchesIt() throws Exception {
        Files.createDirectories(dir.resolve("config/cyanotype/trees"));
        // The single node costs 2 coal and rewards 3 diamonds, 2 experience levels and the message
        // "Well done".
        Files.writeString(dir.resolve("config/cyanotype/trees/mining.snbt"), "{id:\"mining\",title:\"Mining\",input:\"minecraft:iron_pickaxe\",nodes:["
                + "{id:\"start\",title:\"Start\",icon:\"minecraft:coal\",x:-150,y:-25,cost:[{item:\"minecraft:coal\",count:2}],"
                + "rewards:[{type:\"item\",args:[\"minecraft:diamond\",\"3\"]},{type:\"xp_levels\",args:[\"2\"]},{type:\"message\",args:[\"Well done\"]}]}]}");
        // The screen shows the insert prompt until an input item is placed in the station.
        has(run("/cyanotype reload", "give minecraft:coal 5", "give minecraft:iron_pickaxe", "place cyanotype:research_station 2 64 0", "use 2 64 0", "screen"),
                class_1074.method_4662("gui.cyanotype.insert"));
        // The pickaxe goes from the inventory into the input slot, then the tree is revealed.
        run("click " + at("[minecraft:iron_pickaxe]"));
        class_465<?> s = (class_465<?>) Minecraft.getInstance().field_1755;
        class_1735 in = s.method_17577().method_7611(0);
        AbstractContainerScreenAccessor a = (AbstractContainerScreenAccessor) s;
        // Clicks the centre of slot 0, the slot's offset plus 8 from the screen's left and top,
        // which drops the pickaxe picked up by the previous click into it; the 60 ticks give the
        // tree time to appear.
        run("click " + (a.cyanotype$leftPos() + in.field_7873 + 8) + " " + (a.cyanotype$topPos() + in.field_7872 + 8), "tick 60");
        String node = at("[minecraft:coal]");
        // Research is started by pressing on the node, holding for 25 ticks and then releasing,
        // not by a single click.
        String out = run("press " + node, "tick 25", "release " + node, "tick");
        has(out, "chat: Well done");
        has(out, "actionbar: " + class_1074.method_4662("message.cyanotype.completed", "Start"));
        // Coal goes from 5 to 3 after the cost of 2, diamonds come to 3 from the reward, and the
        // player's level count is 2.
        assertEquals(List.of(3, 3, 2), List.of(count("minecraft:coal"), count("minecraft:diamond"), h.player.field_7520));
        out = run("tick", "screen");
        // "1/1" means the tree's only node is now done.
        has(out, "Mining  1/1");
        has(out, class_1074.method_4662("gui.cyanotype.status_done"));
    }

    @Test
    void anApiListenerHearsAResearchCompleted() throws Exception {
        List<String> heard = new ArrayList<>();
        // Records whether the event's player is the test player, followed by the tree and node
        // ids.
        CyanotypeEvents.listen(ResearchCompletedEvent.class, e -> heard.add((e.getPlayer() == h.player) + " " + e.getTreeId() + "/" + e.getNodeId()));
        tree();
        // tree() completes only start, so exactly one event is heard.
        assertEquals(List.of("true t/start"), heard);
    }

    @Test
    void aRestrictedItemIsNotPickedUp() throws Exception {
        tree();
        // The pickup of the locked diamond is cancelled, while dirt passes.
        assertTrue(post(new EntityItemPickupEvent(h.player, drop("minecraft:diamond"))));
        assertFalse(post(new EntityItemPickupEvent(h.player, drop("minecraft:dirt"))));
    }

    @Test
    void aRestrictedItemIsRemovedFromTheLoot() throws Exception {
        tree();
        List<ItemEntity> drops = new ArrayList<>(List.of(drop("minecraft:diamond"), drop("minecraft:dirt")));
        post(new LivingDropsEvent(cow(), new DamageSource(h.player), drops));
        // The listener removes the diamond from the drops list in place, so only the dirt remains.
        assertEquals(List.of("1 minecraft:dirt"), drops.stream().map(d -> d.getItem().toString()).toList());
    }

    @Test
    void aRestrictedItemTossedComesBack() throws Exception {
        tree();
        // The toss is cancelled and the diamond is put back into the inventory.
        assertTrue(post(new ItemTossEvent(drop("minecraft:diamond"), h.player)));
        assertTrue(h.player.method_31548().field_7547.stream().anyMatch(s -> s.toString().equals("1 minecraft:diamond")));
        assertFalse(post(new ItemTossEvent(drop("minecraft:dirt"), h.player)));
    }

    @Test
    void eatingBreadInTheWorldCountsTheUseTask() throws Exception {
        tree();
        // Nothing is printed in the first 20 ticks after use; the task completes within the next
        // 20, and exactly one of the three breads is used up.
        assertEquals("", run("give minecraft:bread 3", "hold 0", "use", "tick 20"));
        has(run("tick 20"), "Task done: Eat");
        assertEquals(2, count("minecraft:bread"));
    }

    @Test
    void damageDealtCountsTheDamageTask() throws Exception {
        tree();
        // 3 damage alone is below the task's 5 and prints nothing; adding 2 more brings the total
        // to 5 and completes it.
        post(new LivingDamageEvent(cow(), new DamageSource(h.player), 3));
        assertEquals("", buf.toString(StandardCharsets.UTF_8));
        post(new LivingDamageEvent(cow(), new DamageSource(h.player), 2));
        has(buf.toString(StandardCharsets.UTF_8), "Task done: Hit");
    }

    @Test
    void holdingAStickThroughPlayerTicksCompletesTheHoldTask() throws Exception {
        tree();
        // Holding the stick in the selected slot for 40 ticks is enough for the hold task.
        has(run("give minecraft:stick", "hold 0", "tick 40"), "Task done: Hold");
    }
}
