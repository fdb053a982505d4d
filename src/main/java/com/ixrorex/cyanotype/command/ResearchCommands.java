/*
 * Registers an operator-only "cyanotype" command tree and a separate "cyanoteam" tree on a
 * Brigadier dispatcher, and implements each branch as a static handler. Each handler reads its
 * arguments from the CommandContext, calls the mod's data services (ProgressData, TreeManager,
 * Currencies, ListDefs, Profiler and others), then reports back to the command source. Handlers
 * that change what clients display follow up with ModNetwork sync calls, and those that touch
 * saved settings call ServerSettings.save. The suggestion providers are evaluated each time tab
 * completion runs, so they follow reloads and transient trees. Most handlers return the number of
 * players or entries they affected, which becomes the command's result value.
 */
package com.ixrorex.cyanotype.command;

import com.ixrorex.cyanotype.block.BarrierGateBE;
import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.data.Currencies;
import com.ixrorex.cyanotype.data.CurrencyDefs;
import com.ixrorex.cyanotype.data.DevMode;
import com.ixrorex.cyanotype.data.FunctionRunner;
import com.ixrorex.cyanotype.data.ItemCost;
import com.ixrorex.cyanotype.data.ListDefs;
import com.ixrorex.cyanotype.data.NodeTask;
import com.ixrorex.cyanotype.data.Profiler;
import com.ixrorex.cyanotype.data.ProgressData;
import com.ixrorex.cyanotype.data.RecipeLocks;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchService;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.ScoreSync;
import com.ixrorex.cyanotype.data.ServerSettings;
import com.ixrorex.cyanotype.data.SourceDefs;
import com.ixrorex.cyanotype.data.TeamService;
import com.ixrorex.cyanotype.data.TreeManager;
import com.ixrorex.cyanotype.event.TaskEvents;
import com.ixrorex.cyanotype.network.ModNetwork;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2262;
import net.minecraft.class_2287;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.class_7923;

/** Commands (perm. lvl 2 / ops):
 *  /cyanotype reload | tree list | complete <targets> <tree> <node> | reset <targets> [tree]
 *  /cyanotype function <targets> <id>     -> runs a function for one (or more) player(s)
 *  /cyanotype source <pos> <id> <amount>  -> sends an input to a research machine
 *  /cyanotype currency get|add|remove|set ... -> virtual resources (Preferences > Currencies)
 *  /cyanotype stage add|remove <targets> <stage>
 *  /cyanotype stage list <targets>
 *  /cyanotype recipes check <item>        -> why that recipe is or is not blocked
 *  /cyanotype barrier set <pos> <id> [allow_mobs] -> sets the Barrier Gate's id
 *  /cyanotype barrier fill <from> <to> <id> [allow_mobs] -> same for an area
 *  /cyanotype barrier open|close <targets> <id> / list <target> -> global barrier control
 *  /cyanotype profile [start|stop|reset|verify] -> the load meter (what costs the server, and how much)
 *  /cyanotype profile load <players> [spread|burst] -> simulates that many players doing work
 *  /cyanotype profile stress <trees> <nodes> [chain] -> temporary trees (memory only)
 *  /cyanotype profile stress clear          -> removes them
 *  /cyanotype list [show <id> | add|remove <id> <pattern> | delete <id>] -> server lists (@id)
 *  /cyanotype scoreboard <bool>           -> toggles the cyanotype_* objectives
 *  /cyanotype dev [bool]                  -> dev mode for whoever runs it
 *  /cyanoteam accept|decline <id> | leave -> teams (no permission level) */
public final class ResearchCommands {

    /**
     * Holds only static members and is never instantiated; all entry goes through register.
     */
    private ResearchCommands() {}

    /**
     * Built from TreeManager.ids() at suggestion time, so newly reloaded trees and the memory-only
     * stress trees appear without re-registering the command.
     */
    private static final SuggestionProvider<class_2168> TREE_IDS =
            (ctx, builder) -> class_2172.method_9265(TreeManager.ids(), builder);

    /**
     * Reads the already-typed "tree" argument, which always exists here because the node argument
     * is nested under tree in register. An unknown tree id yields no suggestions rather than an
     * error.
     */
    private static final SuggestionProvider<class_2168> NODE_IDS = (ctx, builder) -> {
        ResearchTree t = TreeManager.get(StringArgumentType.getString(ctx, "tree"));
        return class_2172.method_9265(t == null ? List.<String>of()
                        : t.nodes.stream().map(n -> n.id).toList(), builder);
    };

    /**
     * Suggests the ids of every currency definition known when completion is requested.
     */
    private static final SuggestionProvider<class_2168> CURRENCY_IDS =
            (ctx, builder) -> class_2172.method_9265(
                    CurrencyDefs.all().stream().map(CurrencyDefs.Def::id).toList(), builder);

    /**
     * Suggests the ids of every source definition, used by the source command's id argument.
     */
    private static final SuggestionProvider<class_2168> SOURCE_IDS =
            (ctx, builder) -> class_2172.method_9265(
                    SourceDefs.all().stream().map(SourceDefs.Def::id).toList(), builder);

    /** /cyanotype currency get <target> <id> | add/remove/set <targets> <id> <amount>.
     *  get shows ONE player, the other three operations process many and report the count. */
    private static int currency(CommandContext<class_2168> c, String op, int unused) throws CommandSyntaxException {
        // The same "id" argument name is used by all four currency branches, so this lookup works
        // for get as well as add, remove and set.
        String id = StringArgumentType.getString(c, "id");
        // The id is validated before any player selector is resolved, so an unknown currency fails
        // the whole command without touching any player.
        if (CurrencyDefs.get(id) == null)
            throw new SimpleCommandExceptionType(class_2561.method_43470("Unknown currency '" + id
                    + "' (Preferences > Currencies)")).create();
        // The get branch is registered with a single-player "target" argument, while the other
        // operations use the multi-player "targets" argument.
        if (op.equals("get")) {
            class_3222 p = class_2186.method_9315(c, "target");
            long v = Currencies.get(p, id);
            c.getSource().method_9226(() -> class_2561.method_43470(p.method_7334().getName() + ": " + v + " " + id), false);
            // The long balance is clamped to the int command result; for example a balance of
            // 3,000,000,000 returns 2,147,483,647, while the chat line still shows the full value.
            return (int) Math.min(Integer.MAX_VALUE, v);
        }
        // The amount argument is registered as longArg(0), so it is never negative here; remove
        // expresses subtraction by negating it below.
        long amount = LongArgumentType.getLong(c, "amount");
        int n = 0;
        for (class_3222 p : class_2186.method_9312(c, "targets")) {
            switch (op) {
                case "add" -> Currencies.add(p, id, amount);
                // Removal is an add of the negated amount, so whether a balance can drop below
                // zero is decided by Currencies.add.
                case "remove" -> Currencies.add(p, id, -amount);
                // Every operation other than add and remove lands here, which in practice is only
                // "set" given the registered literals.
                default -> Currencies.set(p, id, amount);
            }
            // Counts every selected player, whether or not the balance actually changed.
            n++;
        }
        // Effectively final copy of the counter, needed because the feedback lambda cannot capture
        // the mutated n.
        int fn = n;
        c.getSource().method_9226(() -> class_2561.method_43470("Currency '" + id + "' " + op + " " + amount
                + " for " + fn + " player(s)"), true);
        return n;
    }

    /** /cyanotype source <pos> <id> <amount>: sends an input to the research machine at <pos>. */
    private static int source(CommandContext<class_2168> c) throws CommandSyntaxException {
        class_2338 pos = class_2262.method_9696(c, "pos");
        String id = StringArgumentType.getString(c, "id");
        int amount = IntegerArgumentType.getInteger(c, "amount");
        // Only a ResearchStationBE at the position is accepted; an empty position or any other
        // block entity fails the command.
        if (!(c.getSource().method_9225().method_8321(pos) instanceof ResearchStationBE be))
            throw new SimpleCommandExceptionType(class_2561.method_43470("There is no research machine at that position")).create();
        // receive reports how many units the station took, which can be less than requested; the
        // feedback appends a hint when it took none.
        int took = be.sources.receive(id, amount, false);
        c.getSource().method_9226(() -> class_2561.method_43470("Machine accepted " + took + " of "
                + amount + " " + id + (took == 0 ? " (nothing asks for it, or the buffer is full)" : "")), true);
        // The command result is the accepted amount, so it is 0 when the station refused
        // everything.
        return took;
    }

    /**
     * Called once with the dispatcher; the registry access is needed to build the item argument
     * used by "recipes check".
     */
    public static void register(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess) {
        // team commands: no permission level
        registerTeam(dispatcher);

        // The permission check on the root node applies to every child branch below it, which is
        // why the team commands are registered on their own root instead.
        dispatcher.register(class_2170.method_9247("cyanotype").requires(s -> s.method_9259(2))
                .then(class_2170.method_9247("dev")
                        .executes(c -> dev(c, null))
                        .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                                .executes(c -> dev(c, BoolArgumentType.getBool(c, "enabled")))))
                .then(class_2170.method_9247("reload").executes(ResearchCommands::reload))
                .then(class_2170.method_9247("list")
                        .executes(c -> listShow(c, null))
                        .then(class_2170.method_9247("show").then(class_2170.method_9244("id", StringArgumentType.word()).suggests(LIST_IDS)
                                .executes(c -> listShow(c, StringArgumentType.getString(c, "id")))))
                        .then(class_2170.method_9247("add").then(class_2170.method_9244("id", StringArgumentType.word()).suggests(LIST_IDS)
                                .then(class_2170.method_9244("pattern", StringArgumentType.greedyString())
                                        .executes(c -> listEdit(c, "add")))))
                        .then(class_2170.method_9247("remove").then(class_2170.method_9244("id", StringArgumentType.word()).suggests(LIST_IDS)
                                .then(class_2170.method_9244("pattern", StringArgumentType.greedyString())
                                        .executes(c -> listEdit(c, "remove")))))
                        .then(class_2170.method_9247("delete").then(class_2170.method_9244("id", StringArgumentType.word()).suggests(LIST_IDS)
                                .executes(c -> listEdit(c, "delete")))))
                // barrier gates
                .then(class_2170.method_9247("barrier")
                        .then(class_2170.method_9247("set")
                                .then(class_2170.method_9244("pos", class_2262.method_9698())
                                        .then(class_2170.method_9244("id", StringArgumentType.word())
                                                .executes(c -> barrierSet(c, false))
                                                .then(class_2170.method_9244("allow_mobs", BoolArgumentType.bool())
                                                        .executes(c -> barrierSet(c, true))))))
                        .then(class_2170.method_9247("fill")
                                .then(class_2170.method_9244("from", class_2262.method_9698())
                                        .then(class_2170.method_9244("to", class_2262.method_9698())
                                                .then(class_2170.method_9244("id", StringArgumentType.word())
                                                        .executes(c -> barrierFill(c, false))
                                                        .then(class_2170.method_9244("allow_mobs", BoolArgumentType.bool())
                                                                .executes(c -> barrierFill(c, true)))))))
                        .then(class_2170.method_9247("open")
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .then(class_2170.method_9244("id", StringArgumentType.word())
                                                .executes(c -> barrierState(c, true)))))
                        .then(class_2170.method_9247("close")
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .then(class_2170.method_9244("id", StringArgumentType.word())
                                                .executes(c -> barrierState(c, false)))))
                        .then(class_2170.method_9247("list")
                                .then(class_2170.method_9244("target", class_2186.method_9305())
                                        .executes(ResearchCommands::barrierList))))
                .then(class_2170.method_9247("recipes").then(class_2170.method_9247("check")
                        .then(class_2170.method_9244("item", class_2287.method_9776(registryAccess))
                                .executes(c -> {
                                    // Requires the source to be a player, because lock diagnosis
                                    // is per player; running it from the console fails with a
                                    // command error.
                                    class_3222 me = c.getSource().method_9207();
                                    // Turns the parsed item argument into its registry identifier,
                                    // the same lookup the id helper performs.
                                    class_2960 id = class_7923.field_41178.method_10221(
                                            class_2287.method_9777(c, "item").method_9785());
                                    // Each diagnostic line is sent as its own chat message to the
                                    // caller only, not broadcast to other operators.
                                    for (String line : RecipeLocks.diagnose(me, id))
                                        c.getSource().method_9226(() -> class_2561.method_43470(line), false);
                                    return 1;
                                }))))
                // the load meter: /cyanotype profile     (report)
                //                  start / stop / reset  (measurement window)
                //                  load <n> [spread|burst]  (simulate n players; a number that produces that load)
                .then(class_2170.method_9247("profile")
                        .executes(c -> profile(c, "report"))
                        .then(class_2170.method_9247("start").executes(c -> profile(c, "start")))
                        .then(class_2170.method_9247("stop").executes(c -> profile(c, "stop")))
                        .then(class_2170.method_9247("reset").executes(c -> profile(c, "reset")))
                        .then(class_2170.method_9247("verify").executes(ResearchCommands::verify))
                        .then(class_2170.method_9247("load")
                                .then(class_2170.method_9244("players", IntegerArgumentType.integer(1, 500))
                                        .executes(c -> load(c, true))
                                        .then(class_2170.method_9247("spread").executes(c -> load(c, true)))
                                        .then(class_2170.method_9247("burst").executes(c -> load(c, false)))))
                        // extra trees: /cyanotype profile stress 5 200 (5 trees x 200 Iron Ingot nodes).
                        // 'chain' makes each node depend on the previous one.
                        .then(class_2170.method_9247("stress")
                                .then(class_2170.method_9247("clear").executes(ResearchCommands::stressClear))
                                .then(class_2170.method_9244("trees", IntegerArgumentType.integer(1, 200))
                                        .then(class_2170.method_9244("nodes", IntegerArgumentType.integer(1, 2000))
                                                .executes(c -> stress(c, false))
                                                .then(class_2170.method_9247("chain").executes(c -> stress(c, true)))))))
                .then(class_2170.method_9247("scoreboard")
                        .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                                .executes(c -> scoreboard(c, BoolArgumentType.getBool(c, "enabled")))))
                .then(class_2170.method_9247("tree").then(class_2170.method_9247("list").executes(ResearchCommands::list)))
                .then(class_2170.method_9247("complete")
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .then(class_2170.method_9244("tree", StringArgumentType.word()).suggests(TREE_IDS)
                                        .then(class_2170.method_9244("node", StringArgumentType.word()).suggests(NODE_IDS)
                                                .executes(ResearchCommands::complete)))))
                .then(class_2170.method_9247("stage")
                        .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .then(class_2170.method_9244("stage", StringArgumentType.word())
                                                .executes(c -> stage(c, 0)))))
                        .then(class_2170.method_9247("remove")
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .then(class_2170.method_9244("stage", StringArgumentType.word())
                                                .executes(c -> stage(c, 1)))))
                        .then(class_2170.method_9247("list")
                                .then(class_2170.method_9244("targets", class_2186.method_9305())
                                        .executes(c -> stage(c, 2)))))
                .then(class_2170.method_9247("currency")
                        .then(class_2170.method_9247("get")
                                .then(class_2170.method_9244("target", class_2186.method_9305())
                                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(CURRENCY_IDS)
                                                .executes(c -> currency(c, "get", 0)))))
                        .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(CURRENCY_IDS)
                                                .then(class_2170.method_9244("amount", LongArgumentType.longArg(0))
                                                        .executes(c -> currency(c, "add", 0))))))
                        .then(class_2170.method_9247("remove")
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(CURRENCY_IDS)
                                                .then(class_2170.method_9244("amount", LongArgumentType.longArg(0))
                                                        .executes(c -> currency(c, "remove", 0))))))
                        .then(class_2170.method_9247("set")
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(CURRENCY_IDS)
                                                .then(class_2170.method_9244("amount", LongArgumentType.longArg(0))
                                                        .executes(c -> currency(c, "set", 0)))))))
                .then(class_2170.method_9247("source")
                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                                .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(SOURCE_IDS)
                                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                                                .executes(ResearchCommands::source)))))
                .then(class_2170.method_9247("function")
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .then(class_2170.method_9244("id", StringArgumentType.string())
                                        .executes(ResearchCommands::function))))
                .then(class_2170.method_9247("reset")
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .executes(c -> reset(c, null))
                                .then(class_2170.method_9244("tree", StringArgumentType.word()).suggests(TREE_IDS)
                                        .executes(c -> reset(c, StringArgumentType.getString(c, "tree")))))));
    }

    // ---- teams (cyanoteam) ----

    private static void registerTeam(CommandDispatcher<class_2168> dispatcher) {
        // This root has no requires check, so any player can accept, decline or leave a team.
        dispatcher.register(class_2170.method_9247("cyanoteam")
                .then(class_2170.method_9247("accept").then(class_2170.method_9244("id", StringArgumentType.word())
                        .executes(c -> team(c, "accept", StringArgumentType.getString(c, "id")))))
                .then(class_2170.method_9247("decline").then(class_2170.method_9244("id", StringArgumentType.word())
                        .executes(c -> team(c, "decline", StringArgumentType.getString(c, "id")))))
                .then(class_2170.method_9247("leave").executes(c -> team(c, "leave", ""))));
    }

    /**
     * All three team operations are routed through TeamService.action; leave passes an empty
     * argument, and the fourth argument is always empty from this command.
     */
    private static int team(CommandContext<class_2168> c, String op, String arg)
            throws CommandSyntaxException {
        // Needs a player source; a console source fails with a command error before TeamService is
        // reached.
        TeamService.action(c.getSource().method_9207(), op, arg, "");
        return 1;
    }

    // ---- progression stages (units without a tree) ----
    // op: 0 = add, 1 = remove, 2 = list

    private static int stage(CommandContext<class_2168> c, int op) throws CommandSyntaxException {
        ProgressData pd = ProgressData.get(c.getSource().method_9211());
        // The list branch is registered with a single-player selector under the name "targets", so
        // it is read as one player here.
        if (op == 2) {
            class_3222 p = class_2186.method_9315(c, "targets");
            c.getSource().method_9226(() -> class_2561.method_43470(p.method_7334().getName()
                    + ": " + pd.stages(p.method_5667())), false);
            // Returns the number of stages the player holds, looked up a second time for the
            // result.
            return pd.stages(p.method_5667()).size();
        }
        String stage = StringArgumentType.getString(c, "stage");
        int n = 0;
        for (class_3222 p : class_2186.method_9312(c, "targets")) {
            // Only players for which addStage or removeStage returns true are counted, so adding a
            // stage a player already has can leave the count lower than the number of targets.
            if (op == 0 ? pd.addStage(p.method_5667(), stage) : pd.removeStage(p.method_5667(), stage)) n++;
            // Progress is synced to every target, including those whose stages did not change.
            ModNetwork.syncProgress(p);
        }
        int fn = n;
        c.getSource().method_9226(() -> class_2561.method_43470("Stage '" + stage + "' "
                + (op == 0 ? "added to " : "removed from ") + fn + " player(s)"), true);
        return n;
    }

    /**
     * Formats an item's registry identifier as a "namespace:path" string.
     */
    private static String id(class_1792 item) {
        return class_7923.field_41178.method_10221(item).toString();
    }

    // ---- dev mode ----

    private static int dev(CommandContext<class_2168> c, Boolean value) throws CommandSyntaxException {
        // Dev mode is per player, so the caller must be a player.
        class_3222 p = c.getSource().method_9207();
        // With no argument the current state is flipped: a player in dev mode is switched off,
        // anyone else is switched on.
        boolean now = value != null ? value : !DevMode.isDev(p);
        DevMode.set(p, now);
        // Progress is re-sent so the caller's client picks up the new dev state straight away.
        ModNetwork.syncProgress(p);
        c.getSource().method_9226(() -> class_2561.method_43470("Cyanotype Research dev mode: " + (now ? "ON" : "OFF")), false);
        return 1;
    }

    // ---- server lists (@id) ----

    private static final SuggestionProvider<class_2168> LIST_IDS =
            (ctx, builder) -> class_2172.method_9265(ListDefs.all().keySet(), builder);

    /** Id prefix of the memory-only stress trees. */
    private static final String STRESS_PREFIX = "stress_";

    /**
     * With a null id, prints one line per server list with its entry count; otherwise prints the
     * contents of one list.
     */
    private static int listShow(CommandContext<class_2168> c, String id) {
        if (id == null) {
            for (Map.Entry<String, List<String>> e : ListDefs.all().entrySet())
                c.getSource().method_9226(() -> class_2561.method_43470("@" + e.getKey() + "  (" + e.getValue().size() + " entries)"), false);
            // Returns how many lists exist, not how many entries they hold.
            return ListDefs.all().size();
        }
        // The same "(empty or unknown)" message covers both an empty list and an id that does not
        // exist.
        List<String> l = ListDefs.get(id);
        // The printed id goes through ListDefs.cleanId, so it shows the normalized form rather
        // than the raw typed text.
        c.getSource().method_9226(() -> class_2561.method_43470("@" + ListDefs.cleanId(id) + ": "
                + (l.isEmpty() ? "(empty or unknown)" : String.join(", ", l))), false);
        return l.size();
    }

    /**
     * Applies an add, remove or delete to a server list and, only on a real change, persists and
     * propagates it.
     */
    private static int listEdit(CommandContext<class_2168> c, String op) throws CommandSyntaxException {
        String id = StringArgumentType.getString(c, "id");
        // The pattern argument is read only in the add and remove cases, because the delete branch
        // is registered without a pattern and reading it there would throw.
        boolean ok = switch (op) {
            case "add" -> ListDefs.add(id, StringArgumentType.getString(c, "pattern"));
            case "remove" -> ListDefs.remove(id, StringArgumentType.getString(c, "pattern"));
            default -> ListDefs.delete(id);
        };
        // Order matters: the settings are saved and sent to clients, RecipeLocks is told the lists
        // changed, and only then is each online player's progress re-sent.
        if (ok) {
            ServerSettings.save(); // only a real change saves and syncs
            ModNetwork.syncSettingsToAll();
            RecipeLocks.listsChanged();
            // re-check lock state for everyone online
            c.getSource().method_9211().method_3760().method_14571().forEach(ModNetwork::syncProgress);
            c.getSource().method_9226(() -> class_2561.method_43470("List @" + ListDefs.cleanId(id) + " updated (" + op + ")"), true);
            return 1;
        }
        // Failure is reported as a command error, so nothing is saved or synced and the command
        // result is a failure.
        throw new SimpleCommandExceptionType(class_2561.method_43470(
                "Nothing changed (empty id / pattern, duplicate, or it does not exist)")).create();
    }

    // ---- barrier gates ----

    private static int barrierSet(CommandContext<class_2168> c, boolean withMobs)
            throws CommandSyntaxException {
        // Targets exactly one block position; the allow_mobs argument is optional.
        class_2338 pos = class_2262.method_9696(c, "pos");
        String id = StringArgumentType.getString(c, "id");
        if (!(c.getSource().method_9225().method_8321(pos) instanceof BarrierGateBE be))
            throw new SimpleCommandExceptionType(class_2561.method_43470("There is no Barrier Gate at that position")).create();
        // When allow_mobs is omitted the gate keeps its current setting, so "barrier set <pos>
        // <id>" changes only the id.
        be.set(id, withMobs ? BoolArgumentType.getBool(c, "allow_mobs") : be.allowMobs());
        // The feedback reads the id and mob flag back from the gate instead of echoing the typed
        // values.
        c.getSource().method_9226(() -> class_2561.method_43470("Barrier Gate id = '" + be.barrierId()
                + "', mobs " + (be.allowMobs() ? "allowed" : "blocked")), true);
        return 1;
    }

    private static int barrierFill(CommandContext<class_2168> c, boolean withMobs)
            throws CommandSyntaxException {
        class_2338 from = class_2262.method_9696(c, "from");
        class_2338 to = class_2262.method_9696(c, "to");
        String id = StringArgumentType.getString(c, "id");
        // The box spans both corner positions, in whichever order they were given.
        class_238 box = class_238.method_54784(from, to);
        // Volume is the product of the box's three extents; an area of 100 x 100 x 21 gives
        // 210,000 and is rejected below.
        long volume = (long) (box.method_17939() * box.method_17940() * box.method_17941());
        // The limit is checked before any iteration, so an oversized area changes no gate.
        if (volume > 200_000)
            throw new SimpleCommandExceptionType(class_2561.method_43470("Area too large (max 200000 blocks)")).create();
        int n = 0;
        // Visits every position between the corners; positions that hold no Barrier Gate are
        // skipped without error.
        for (class_2338 p : class_2338.method_10097(from, to)) {
            if (c.getSource().method_9225().method_8321(p) instanceof BarrierGateBE be) {
                // With allow_mobs omitted, each gate keeps its own mob setting, so a filled area
                // can still hold gates with different mob settings.
                be.set(id, withMobs ? BoolArgumentType.getBool(c, "allow_mobs") : be.allowMobs());
                n++;
            }
        }
        int fn = n;
        c.getSource().method_9226(() -> class_2561.method_43470("Set the id '" + id + "' on "
                + fn + " Barrier Gate(s)"), true);
        // Returns the number of gates updated, which is 0 if the area held none.
        return n;
    }

    /** Opens or closes the barrier id for each target player; only players whose state changed
     *  are counted and synced. */
    private static int barrierState(CommandContext<class_2168> c, boolean open)
            throws CommandSyntaxException {
        // The id is normalized with the gate's own cleanId so it matches the form stored on placed
        // gates.
        String id = BarrierGateBE.cleanId(StringArgumentType.getString(c, "id"));
        ProgressData pd = ProgressData.get(c.getSource().method_9211());
        int n = 0;
        for (class_3222 p : class_2186.method_9312(c, "targets"))
            if (pd.setBarrier(p.method_5667(), id, open)) {
                n++;
                ModNetwork.syncProgress(p);
            }
        int fn = n;
        c.getSource().method_9226(() -> class_2561.method_43470("Barrier '" + id + "' "
                + (open ? "opened" : "closed") + " for " + fn + " player(s)"), true);
        return n;
    }

    /**
     * Shows the barrier ids recorded as open for a single player.
     */
    private static int barrierList(CommandContext<class_2168> c) throws CommandSyntaxException {
        class_3222 p = class_2186.method_9315(c, "target");
        Set<String> ids = ProgressData.get(c.getSource().method_9211()).barriers(p.method_5667());
        // The set is printed with its default string form, for example "[gate_a, gate_b]".
        c.getSource().method_9226(() -> class_2561.method_43470(p.method_7334().getName() + ": " + ids), false);
        return ids.size();
    }

    // ---- the load meter ----

    /** Applies the operation (if any) and prints the profiler report to chat. */
    private static int profile(CommandContext<class_2168> c, String op) {
        // The "report" op has no branch of its own and falls through to the default, so it only
        // prints.
        switch (op) {
            case "start" -> Profiler.start();
            case "stop" -> Profiler.stop();
            case "reset" -> Profiler.reset();
            default -> { }
        }
        // The report is printed after every op, including right after start or reset.
        for (String line : Profiler.report())
            c.getSource().method_9226(() -> class_2561.method_43470(line), false);
        return 1;
    }

    /** /cyanotype profile verify: prints the result of TaskEvents.verify for the caller. */
    private static int verify(CommandContext<class_2168> c) throws CommandSyntaxException {
        // Verification runs against the caller's own player, so the console cannot use it.
        class_3222 me = c.getSource().method_9207();
        for (String line : TaskEvents.verify(me))
            c.getSource().method_9226(() -> class_2561.method_43470(line), false);
        return 1;
    }

    /** Sets the simulated load (a total shared by everyone online, not a cost per fake player)
     *  and always restarts the meter. */
    private static int load(CommandContext<class_2168> c, boolean spread) {
        // The players argument is limited to 1..500 by its registration.
        int n = IntegerArgumentType.getInteger(c, "players");
        // Stored on shared static Profiler fields, so the setting applies server-wide until
        // changed again.
        Profiler.load = n;
        Profiler.spread = spread;
        Profiler.start();
        // Because the argument's minimum is 1, the "off" message appears only for a value of
        // exactly 1, which is the documented way to switch the simulation off.
        c.getSource().method_9226(() -> class_2561.method_43470(n <= 1
                ? "Simulated load off"
                : "Simulating " + n + " player(s) in total (shared by the players online), "
                        + (spread ? "spread over the second" : "all in the same tick")
                        + ". Meter restarted: wait ~30 s, then /cyanotype profile. "
                        + "Set it back with /cyanotype profile load 1"), true);
        return 1;
    }

    /** Builds extra memory-only trees 'stress_NN', marks them discovered for the caller, syncs
     *  the trees to everyone and starts the meter. The world files are never touched. */
    private static int stress(CommandContext<class_2168> c, boolean chain) throws CommandSyntaxException {
        // Trees are limited to 1..200 and nodes to 1..2000 by the argument ranges.
        int trees = IntegerArgumentType.getInteger(c, "trees");
        int nodes = IntegerArgumentType.getInteger(c, "nodes");
        class_3222 me = c.getSource().method_9207();
        ProgressData pd = ProgressData.get(c.getSource().method_9211());
        for (int t = 0; t < trees; t++) {
            // Ids are zero-padded to at least two digits: the first tree is "stress_01", and the
            // hundredth is "stress_100".
            ResearchTree tree = new ResearchTree(String.format(Locale.ROOT, "%s%02d", STRESS_PREFIX, t + 1));
            tree.title = "Stress " + (t + 1);
            for (int i = 0; i < nodes; i++) {
                // Node ids run from "n0" to "n" + (nodes - 1), unique within each tree, which the
                // chain parent lookup relies on.
                ResearchNode n = new ResearchNode("n" + i);
                n.title = "Iron " + i;
                n.icon = "minecraft:iron_ingot";
                // Nodes are laid out 20 to a row with 40-unit spacing; node 45 sits at x = 5 * 40
                // = 200, y = 2 * 40 = 80.
                n.x = (i % 20) * 40;
                n.y = (i / 20) * 40;
                // In chain mode each node's parent is the one before it, so node n5 depends on n4
                // and only n0 has no parent.
                if (chain && i > 0) n.parents.add("n" + (i - 1));
                // Every node costs one iron ingot and carries a "have" task with the item id and
                // the count "1" as string arguments.
                n.costs.add(new ItemCost("minecraft:iron_ingot", 1));
                NodeTask have = new NodeTask("have");
                have.args.add("minecraft:iron_ingot");
                have.args.add("1");
                n.tasks.add(have);
                tree.nodes.add(n);
            }
            TreeManager.putTransient(tree);
            // Only the caller's progress records the trees as discovered; other players receive
            // the trees in the sync but not the discovery.
            pd.discover(me.method_5667(), tree.id);
        }
        // Trees are synced once after all of them are built, rather than once per tree.
        ModNetwork.syncTreesToAll();
        ModNetwork.syncProgress(me);
        Profiler.start();
        c.getSource().method_9226(() -> class_2561.method_43470("Created " + trees + " stress tree(s) x "
                + nodes + " node(s) (" + (chain ? "chain" : "flat") + ", memory only). "
                + "Meter started: wait ~30 s, then /cyanotype profile. "
                + "Remove with /cyanotype profile stress clear"), true);
        // The result is the total number of nodes created; 5 trees x 200 nodes returns 1000.
        return trees * nodes;
    }

    /** Removes every 'stress_' tree from memory, re-syncs and stops the meter. */
    private static int stressClear(CommandContext<class_2168> c) {
        // Counts how many trees were removed so the feedback and result can report it.
        int n = 0;
        for (String id : TreeManager.ids()) {
            // Matching is by prefix only, so every id beginning with "stress_" is passed to
            // removeTransient.
            if (id.startsWith(STRESS_PREFIX)) {
                TreeManager.removeTransient(id);
                n++;
            }
        }
        ModNetwork.syncTreesToAll();
        // Stopping the meter does not reset the simulated load, which stays as set by profile
        // load.
        Profiler.stop();
        int fn = n;
        c.getSource().method_9226(() -> class_2561.method_43470("Removed " + fn + " stress tree(s)"), true);
        return n;
    }

    /**
     * Re-reads the trees, then pushes them to clients before progress, so clients have the new
     * trees when their progress arrives.
     */
    private static int reload(CommandContext<class_2168> c) {
        TreeManager.load();
        ModNetwork.syncTreesToAll();
        // re-push progress to everyone online
        c.getSource().method_9211().method_3760().method_14571()
                .forEach(ModNetwork::syncProgress);
        // The reported count is taken after the reload, from the current TreeManager ids.
        c.getSource().method_9226(() -> class_2561.method_43470(
                "Cyanotype Research: " + TreeManager.ids().size() + " tree(s) reloaded"), true);
        return 1;
    }

    /**
     * The flag is saved immediately so it survives a restart.
     */
    private static int scoreboard(CommandContext<class_2168> c, boolean on) {
        ServerSettings.scoreboard = on;
        ServerSettings.save();
        // Only enabling pushes scores right away; disabling just changes and saves the flag.
        if (on) {
            // update everyone online right away
            c.getSource().method_9211().method_3760().method_14571()
                    .forEach(ScoreSync::update);
        }
        c.getSource().method_9226(() -> class_2561.method_43470("Cyanotype Research scoreboard objectives: "
                + (on ? "ON (cyanotype_progress, cyanotype_nodes)" : "OFF")), true);
        return 1;
    }

    /**
     * Prints each tree's id, input and node count, one message per tree.
     */
    private static int list(CommandContext<class_2168> c) {
        for (String id : TreeManager.ids()) {
            ResearchTree t = TreeManager.get(id);
            c.getSource().method_9226(() -> class_2561.method_43470(
                    id + "  input=" + t.input + "  nodes=" + t.nodes.size()), false);
        }
        // Returns the number of trees currently registered.
        return TreeManager.ids().size();
    }

    /**
     * Tree and node are both checked before any player is touched, so a typo fails the whole
     * command.
     */
    private static int complete(CommandContext<class_2168> c) throws CommandSyntaxException {
        ResearchTree t = TreeManager.get(StringArgumentType.getString(c, "tree"));
        if (t == null) throw new SimpleCommandExceptionType(class_2561.method_43470("Tree not found")).create();
        ResearchNode n = t.node(StringArgumentType.getString(c, "node"));
        if (n == null) throw new SimpleCommandExceptionType(class_2561.method_43470("Node not found")).create();
        int count = 0;
        for (class_3222 p : class_2186.method_9312(c, "targets"))
            if (ResearchService.forceComplete(p, t, n)) count++;
        int fc = count;
        c.getSource().method_9226(() -> class_2561.method_43470("Completed for " + fc + " player(s)"), true);
        return count;
    }

    /** Runs a function for one (or more) player(s). */
    private static int function(CommandContext<class_2168> c) throws CommandSyntaxException {
        // Uses a Brigadier string argument, so an id containing characters such as ':' must be
        // quoted.
        String id = StringArgumentType.getString(c, "id");
        int n = 0;
        for (class_3222 p : class_2186.method_9312(c, "targets")) {
            // Every target runs the function with the same fixed arguments, and every target is
            // counted whatever the function does.
            FunctionRunner.run(p, id, "command", "command", true, false);
            n++;
        }
        int fn = n;
        c.getSource().method_9226(() -> class_2561.method_43470(
                "Function '" + id + "' ran for " + fn + " player(s)"), true);
        return n;
    }

    /**
     * The tree is null when the optional tree argument is omitted, and that null is passed on to
     * ProgressData.reset.
     */
    private static int reset(CommandContext<class_2168> c, String tree) throws CommandSyntaxException {
        // The resolved collection is kept so the feedback and result can use its size.
        Collection<class_3222> players = class_2186.method_9312(c, "targets");
        ProgressData pd = ProgressData.get(c.getSource().method_9211());
        for (class_3222 p : players) {
            pd.reset(p.method_5667(), tree);
            // Each reset player is synced right away so their client drops the cleared progress.
            ModNetwork.syncProgress(p);
        }
        c.getSource().method_9226(() -> class_2561.method_43470("Progress reset for " + players.size() + " player(s)"), true);
        return players.size();
    }
}
