/*
 * Checks the research station's block capabilities on the NeoForge start, queried the way another
 * mod's block would: items, fluid, energy, the mod's own source handler, and the Botania mana and
 * Mekanism chemical bridges. The setup writes buffer settings, two sources with adapters, and a
 * tree whose one node asks for an amount of each; it then starts a host with its output discarded
 * and places the station at AT. In each case checked here, the amount accepted equals what the
 * node asks for: 5 diamonds, 500 water, 1000 energy, 200 mana and 300 hydrogen.
 */
package com.ixrorex.cyanotype.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixrorex.cyanotype.api.CyanotypeCapabilities;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import mekanism.api.Action;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import vazkii.botania.api.mana.ManaReceiver;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.neoforge.NeoForgeExample;

/** The research station's NeoForge capabilities, and the Botania and Mekanism bridges, as other mods' blocks use them. */
class NeoCapsTest {
    private static final ResourceLocation WATER = ResourceLocation.method_60655("minecraft", "water");
    private static final BlockPos AT = new BlockPos(2, 64, 0);

    @TempDir
    Path dir;

    private Host h;

    /** A station on a world whose pending node wants diamonds, water, energy, mana and hydrogen; 1000 FE, 500 mB and 200 of each source fit. */
    private ServerLevel station() throws Exception {
        Files.createDirectories(dir.resolve("config/cyanotype/trees"));
        // Sets the station's buffers for energy, fluid and sources; the energy and fluid figures
        // match the node's needs exactly.
        Files.writeString(dir.resolve("config/cyanotype/settings.snbt"), "{buffer_fe:1000,buffer_mb:500,buffer_src:400}");
        Files.writeString(dir.resolve("config/cyanotype/sources.snbt"), "{sources:[{id:\"mana\",name:\"Mana\",icon:\"\",buffer:1000,"
                + "adapter:\"botania_mana\"},{id:\"hydrogen\",name:\"Hydrogen\",icon:\"\",buffer:1000,adapter:\"chemical:hydrogen\"}]}");
        Files.writeString(dir.resolve("config/cyanotype/trees/t.snbt"), "{id:\"t\",title:\"T\",input:\"minecraft:book\",nodes:[{id:\"n\","
                + "title:\"N\",x:0,y:0,tasks:[{type:\"feed_item\",args:[\"minecraft:diamond\",\"5\"]},{type:\"fluid\",args:[\"minecraft:water\",\"500\"]},"
                + "{type:\"energy\",args:[\"1000\"]},{type:\"source\",args:[\"mana\",\"200\"]},{type:\"source\",args:[\"hydrogen\",\"300\"]}]}]}");
        // The output is discarded, because these tests only assert on what the capabilities
        // return.
        h = NeoForgeExample.start(dir.resolve("n1"), "Dev", 4, new PrintStream(OutputStream.nullOutputStream()));
        h.line("/cyanotype reload");
        h.line("place cyanotype:research_station 2 64 0");
        return h.server.method_30002();
    }

    @AfterEach
    void stop() {
        if (h != null) NeoForgeExample.stop(h);
    }

    @Test
    void theStationTakesItemsFluidsEnergyAndSourcesThroughItsCapabilities() throws Exception {
        ServerLevel level = station();
        ItemStack left = level.getCapability(Capabilities.ItemHandler.BLOCK, AT, Direction.UP)
                .insertItem(0, new ItemStack(BuiltInRegistries.ITEM.method_10223(ResourceLocation.method_60655("minecraft", "diamond")), 8), false);
        // 8 diamonds are offered and the node takes 5, so 3 come back.
        assertEquals(3, left.method_7947());
        IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, AT, Direction.UP);
        assertEquals(500, tank.fill(new FluidStack(BuiltInRegistries.field_41173.method_10223(WATER), 800), IFluidHandler.FluidAction.EXECUTE));
        // The energy query uses the north face and the others use the top; 1500 is offered and
        // 1000 is taken.
        assertEquals(1000, level.getCapability(Capabilities.EnergyStorage.BLOCK, AT, Direction.NORTH).receiveEnergy(1500, false));
        // The source handler answers even with a null side; 250 mana is offered and 200 is taken.
        assertEquals(200, level.getCapability(CyanotypeCapabilities.SOURCE_HANDLER, AT, null).receive("mana", 250, false));
        // The buffers are full: more is refused.
        assertEquals(0, tank.fill(new FluidStack(BuiltInRegistries.field_41173.method_10223(WATER), 100), IFluidHandler.FluidAction.EXECUTE));
        // Once the mana need is met, a query from below takes nothing either.
        assertEquals(0, level.getCapability(CyanotypeCapabilities.SOURCE_HANDLER, AT, Direction.DOWN).receive("mana", 10, false));
    }

    @Test
    void theStartHooksTheBotaniaAndMekanismBridgesWhenTheirStandInsAreInstalled() throws Exception {
        ServerLevel level = station();
        // The lookup is built from Botania's mana_receiver id, as a Botania block would build it.
        BlockCapability<ManaReceiver, Direction> mana = BlockCapability.createSided(ResourceLocation.method_60655("botania", "mana_receiver"), ManaReceiver.class);
        BlockCapability<IChemicalHandler, Direction> chem = mekanism.common.capabilities.Capabilities.CHEMICAL.block();
        level.getCapability(mana, AT, Direction.UP).receiveMana(150);
        // The station reports the 150 mana it has just received as its current mana.
        assertEquals(150, level.getCapability(mana, AT, Direction.UP).getCurrentMana());
        IChemicalHandler handler = level.getCapability(chem, AT, Direction.UP);
        ChemicalStack hydrogen = new ChemicalStack(ResourceLocation.method_60655("mekanism", "hydrogen"), 500);
        // Simulating and then executing give the same figure of 300, so the simulation changed
        // nothing in the station.
        assertEquals(300, handler.insertChemical(hydrogen, Action.SIMULATE).getAmount());
        assertEquals(300, handler.insertChemical(hydrogen, Action.EXECUTE).getAmount());
        // After the executed insert, the source handler takes no more hydrogen.
        assertEquals(0, level.getCapability(CyanotypeCapabilities.SOURCE_HANDLER, AT, null).receive("hydrogen", 1, true));
    }
}
