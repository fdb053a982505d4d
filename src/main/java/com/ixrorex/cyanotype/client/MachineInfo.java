package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.data.Currencies;
import com.ixrorex.cyanotype.data.CurrencyDefs;
import com.ixrorex.cyanotype.data.NodeTask;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.Reward;
import com.ixrorex.cyanotype.data.SourceDefs;
import com.ixrorex.cyanotype.platform.Platform;
import com.ixrorex.cyanotype.util.ResFluid;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_7923;

/**
 * Machine stock display for the research screen: the FE, fluid and pooled source buffers, the item
 * counts, currency chips and the per-node cost pips.
 */
final class MachineInfo {
    private MachineInfo() {}

    /** The station's block entity on the client, or null if gone. */
    static ResearchStationBE be(ResearchScreen host) {
        var level = class_310.method_1551().field_1687;
        // The level is null while no world is loaded; a block entity of any other type also gives
        // null.
        return level != null && level.method_8321(host.machinePos()) instanceof ResearchStationBE b ? b : null;
    }

    static String fmt(long n) {
        return String.format(Locale.ROOT, "%,d", n);
    }

    static int energyCost(ResearchNode n) {
        int fe = ClientData.runFe;
        for (var t : n.tasks) {
            if (t.kind() == NodeTask.Kind.ENERGY)
                fe += t.required();
        }
        return fe;
    }

    /** Fluid costs of a node plus the run's fluids, merged by pattern ({@code [pattern, mB]}). */
    static List<Object[]> fluidCosts(ResearchNode n) {
        List<Object[]> out = new ArrayList<>();
        for (var t : n.tasks) {
            if (t.kind() == NodeTask.Kind.FLUID)
                add(out, t.arg(0).trim(), t.required());
        }
        for (var r : ClientData.runFluids)
            add(out, r.id().trim(), r.amount());
        return out;
    }

    private static void add(List<Object[]> out, String pattern, int mb) {
        for (var e : out)
            if (e[0].equals(pattern)) {
                // Entries are merged by exact trimmed pattern, so a tag and a plain id naming the
                // same fluid stay separate entries.
                e[1] = (int) e[1] + mb;
                return;
            }
        out.add(new Object[] {pattern, mb});
    }

    /** A readable name for a fluid pattern; tags and unknown ids are returned as they are. */
    static String fluidName(String pattern) {
        if (pattern.isEmpty()) return "?";
        if (pattern.startsWith("#")) return pattern;
        var rl = class_2960.method_12829(pattern);
        // Only ids that are valid and registered as fluids get a display name; anything else falls
        // through and is shown unchanged.
        if (rl != null && class_7923.field_41173.method_10250(rl))
            return Platform.fluidName(class_7923.field_41173.method_10223(rl));
        return pattern;
    }

    /** Currency costs of a node ({@code [id, amount]}). */
    static List<Object[]> currencyCosts(ResearchNode n) {
        List<Object[]> out = new ArrayList<>();
        for (var t : n.tasks) {
            // Currencies without a definition are dropped here, so pips() can call
            // CurrencyDefs.get(...).icon() on every entry without a null check.
            if (t.kind() == NodeTask.Kind.CURRENCY
                    && CurrencyDefs.get(t.arg(0)) != null)
                out.add(new Object[] {t.arg(0).trim(), t.required()});
        }
        return out;
    }

    /** Source costs of a node plus the run's sources, merged by id ({@code [id, amount]}). */
    static List<Object[]> sourceCosts(ResearchNode n) {
        List<Object[]> out = new ArrayList<>();
        for (var t : n.tasks) {
            if (t.kind() == NodeTask.Kind.SOURCE
                    && SourceDefs.get(t.arg(0)) != null)
                addSrc(out, t.arg(0).trim(), t.required());
        }
        for (var r : ClientData.runSources)
            if (SourceDefs.get(r.id()) != null)
                addSrc(out, r.id().trim(), r.amount());
        return out;
    }

    private static void addSrc(List<Object[]> out, String id, int amount) {
        for (var e : out)
            if (e[0].equals(id)) {
                e[1] = (int) e[1] + amount;
                return;
            }
        out.add(new Object[] {id, amount});
    }

    /**
     * Node to pip sprite names. Energy comes first, then the first currency, fluid, sources and the
     * remaining currencies; only the first two are kept. Recomputed when the trees, the definitions or
     * the run costs change.
     */
    private static final IdentityHashMap<ResearchNode, String[]> PIPS = new IdentityHashMap<>();
    private static int costVer = -1;

    /** Up to two cost pip sprites for a node, cached per cost version. */
    static String[] pips(ResearchNode n) {
        // The cache key mixes every input that can change a node's costs. It is a hash sum, so two
        // distinct states can collide and keep stale pips until another input changes.
        int ver = ClientData.treeVersion * 31 + ClientData.runFe * 7
                + ClientData.runFluids.hashCode() * 17 + ClientData.runSources.hashCode() * 13
                + ClientData.defsVersion * 131;
        // The map is keyed by node identity; clearing above 4096 entries stops replaced node
        // objects from piling up when the version stays the same.
        if (ver != costVer || PIPS.size() > 4096) {
            PIPS.clear();
            costVer = ver;
        }
        String[] c = PIPS.get(n);
        if (c == null) {
            List<String> l = new ArrayList<>();
            List<String> cand = new ArrayList<>();
            if (energyCost(n) > 0) cand.add("pip_bolt");
            List<String> curs = new ArrayList<>();
            for (var cc : currencyCosts(n)) {
                // Several currencies can share an icon; each sprite is kept only once.
                String sp = "cur_" + CurrencyDefs.get((String) cc[0]).icon();
                if (!curs.contains(sp)) curs.add(sp);
            }
            if (!curs.isEmpty()) cand.add(curs.get(0));
            if (!fluidCosts(n).isEmpty()) cand.add("pip_drop");
            if (!sourceCosts(n).isEmpty()) cand.add("pip_src");
            for (int i = 1; i < curs.size(); i++) cand.add(curs.get(i));
            // Keep at most two pips in priority order; e.g. energy, two currencies and a fluid
            // give [pip_bolt, first currency].
            l.addAll(cand.subList(0, Math.min(2, cand.size())));
            c = l.toArray(new String[0]);
            PIPS.put(n, c);
        }
        return c;
    }

    /** Whether the node has any cost that gets a pip. */
    static boolean hasMachineCost(ResearchNode n) {
        return pips(n).length != 0;
    }

    /** Whether this server has a FE buffer worth presenting. */
    static boolean hasFe() {
        return ClientData.bufferFe > 0;
    }

    /** Whether this server has a fluid buffer to show. */
    static boolean hasFluid() {
        return ClientData.bufferMb > 0;
    }

    /** Whether the pooled source storage is enabled on this server. */
    static boolean hasSrc() {
        return ClientData.bufferSrc > 0;
    }

    /** Whether to draw the FE bar: the server has a buffer, something uses FE and the config allows it. */
    static boolean showFe() {
        scanUsed(); return hasFe() && usesFe && ClientConfig.get(ClientConfig.SHOW_ENERGY);
    }

    /** Whether to draw the fluid bar: the server has a buffer, something uses fluid and the config allows it. */
    static boolean showFluid() {
        scanUsed(); return hasFluid() && usesFluid && ClientConfig.get(ClientConfig.SHOW_FLUID);
    }

    // ===== current run needs + source display policy =====

    private static int usedVer = -1;
    private static final LinkedHashSet<String> USED_CUR = new LinkedHashSet<>();
    /** Used source ids that are kept in the pooled source buffer. */
    private static final LinkedHashSet<String> USED_SRC = new LinkedHashSet<>();
    private static boolean usesFe, usesFluid;
    /** Fluid patterns used by the run and by node tasks. */
    private static final LinkedHashSet<String> PATS = new LinkedHashSet<>();
    /** The per-source pooled capacity, {@code floor(bufferSrc / used)}, at least 1. */
    private static int sharedCap = 0;

    private static void scanUsed() {
        // Wider key than the pip cache because the buffer sizes also decide what is used and the
        // shared cap. The scan runs at most once per change, so callers may call it freely every
        // frame.
        int ver = ClientData.treeVersion * 31 + ClientData.defsVersion * 7
                + ClientData.runFe + ClientData.runFluids.hashCode() * 17
                + ClientData.runSources.hashCode() * 13 + ClientData.bufferMb * 3
                + ClientData.bufferSrc * 5 + ClientData.bufferFe;
        if (ver == usedVer) return;
        usedVer = ver;
        USED_CUR.clear();
        USED_SRC.clear();
        // Run costs count as usage even if no tree node asks for FE or fluid.
        usesFe = ClientData.runFe > 0;
        usesFluid = ClientData.runFluidMb() > 0;
        PATS.clear();
        for (var r : ClientData.runFluids) PATS.add(r.id().trim());
        for (var r : ClientData.runSources)
            if (SourceDefs.get(r.id()) != null) USED_SRC.add(r.id().trim());
        for (var t : ClientData.TREES.values())
            for (var n : t.nodes) {
                for (var k : n.tasks) {
                    // A task kind of null is skipped; a switch on a null enum would throw.
                    if (k.kind() == null) continue;
                    switch (k.kind()) {
                        case CURRENCY -> {
                            if (CurrencyDefs.get(k.arg(0)) != null) USED_CUR.add(k.arg(0).trim());
                        }
                        case SOURCE -> {
                            if (SourceDefs.get(k.arg(0)) != null) USED_SRC.add(k.arg(0).trim());
                        }
                        case ENERGY -> usesFe = true;
                        case FLUID -> {
                            usesFluid = true;
                            if (!k.arg(0).isBlank()) PATS.add(k.arg(0).trim());
                        }
                        default -> {}
                    }
                }
                for (var r : n.rewards)
                    if (r.kind == Reward.Kind.CURRENCY && CurrencyDefs.get(r.arg(0)) != null)
                        USED_CUR.add(r.arg(0).trim());
            }
        // Sources with an FE ratio are left out of the pooled source display.
        USED_SRC.removeIf(i -> {
            var d = SourceDefs.get(i);
            return d == null || d.feRatio() > 0;
        });
        // With no pooled buffer on the server, no source is shown anywhere, including the chips
        // and the source gauge.
        if (!hasSrc()) USED_SRC.clear();
        // Both max calls keep this off zero: no division by zero with no used sources, and a cap
        // of at least 1 even when bufferSrc is smaller than the source count. E.g. bufferSrc=1000
        // with 3 sources gives 333.
        sharedCap = Math.max(1, ClientData.bufferSrc / Math.max(1, USED_SRC.size()));
    }

    /** Per-source cap when multiple used sources share the pooled source buffer. */
    static int sourceCap() {
        scanUsed(); return sharedCap;
    }

    /** Whether any machine gauge is worth showing for a tree. */
    static boolean relevant(ResearchTree t) {
        scanUsed();
        boolean fe = showFe() && ClientData.runFe > 0;
        boolean fl = showFluid() && !ClientData.runFluids.isEmpty();
        boolean other = ClientConfig.get(ClientConfig.SHOW_SOURCES) && !USED_SRC.isEmpty();
        for (var n : t.nodes)
            for (String p : pips(n))
                if (p.equals("pip_bolt")) fe |= showFe();
                else if (p.equals("pip_drop")) fl |= showFluid();
                else if (p.equals("pip_src")) other |= ClientConfig.get(ClientConfig.SHOW_SOURCES);
        return fe || fl || other;
    }

    /** Whether the station strip has anything to draw. */
    static boolean showAny(boolean withCurrency) {
        scanUsed(); return showFe() || showFluid() || !chipList(null, withCurrency).isEmpty();
    }

    private record Chip(String sprite, String text, class_2561 tip) {}

    /** The compact strip entries: the pooled sources, then the currencies when asked for. */
    private static List<Chip> chipList(ResearchStationBE be, boolean withCurrency) {
        scanUsed();
        List<Chip> out = new ArrayList<>();
        if (ClientConfig.get(ClientConfig.SHOW_SOURCES))
            for (String id : USED_SRC) {
                var d = SourceDefs.get(id);
                if (d == null) continue;
                int cur = be == null ? 0 : be.sources.get(id);
                out.add(new Chip("pip_src", UiFx.compactK(cur) + "/" + UiFx.compactK(sharedCap),
                        class_2561.method_43470(d.name() + ": " + fmt(cur) + " / " + fmt(sharedCap))));
            }
        if (withCurrency) out.addAll(currencyChips(null));
        return out;
    }

    /** Currency chips: only the tree's own currency when it has a valid one, otherwise every currency
     * that is used or held. Short counts, exact amounts in the tooltip. */
    static List<Chip> currencyChips(ResearchTree t) {
        scanUsed();
        List<Chip> out = new ArrayList<>();
        if (!ClientConfig.get(ClientConfig.SHOW_CURRENCY)) return out;
        var player = class_310.method_1551().field_1724;
        // A tree currency that is blank or undefined falls back to showing all relevant
        // currencies.
        String only = t == null || t.currency == null || t.currency.isEmpty()
                || CurrencyDefs.get(t.currency) == null ? null : t.currency;
        for (var d : CurrencyDefs.all()) {
            if (only != null && !only.equals(d.id())) continue;
            long v = player == null ? 0 : Currencies.get(player, d.id());
            // In the all-currencies mode a currency is shown when some node uses or rewards it, or
            // when the player holds a positive amount.
            if (only == null && !USED_CUR.contains(d.id()) && v <= 0) continue;
            out.add(new Chip("cur_" + d.icon(), UiFx.compactK(v),
                    class_2561.method_43470(d.name() + ": " + fmt(v))));
        }
        return out;
    }

    /** Rows the chips take at width {@code w}, wrapping an entry that does not fit onto a new row. */
    private static int chipRows(class_327 font, int w, boolean withCurrency) {
        int rows = 0;
        int cx = 0;
        for (var c : chipList(null, withCurrency)) {
            int cwid = 9 + font.method_1727(c.text()) + 6;
            // The first chip always opens a row, and a chip wider than w still takes a row of its
            // own rather than looping on empty rows.
            if (rows == 0 || (cx + cwid > w && cx > 0)) {
                rows++;
                cx = 0;
            }
            cx += cwid;
        }
        return rows;
    }

    /** Strip height at width {@code w}: the bar row plus 11px per chip row when a bar is shown,
     * otherwise just the chip rows; 0 when there is nothing. */
    static int stripH(class_327 font, int w, boolean withCurrency) {
        boolean bars = showFe() || showFluid();
        // At least the item chip row of the last drawn strip.
        int rows = Math.max(chipRows(font, w, withCurrency), lastBoxRow);
        // With bars, 16px covers the label line and track alone; 19px puts the first chip row
        // below the track, then 11px per row. E.g. two chip rows with bars is 19 + 22 = 41.
        return bars ? (rows == 0 ? 16 : 19 + rows * 11) : rows * 11;
    }

    /** Number of gauges in the bar row; the source gauge only counts alongside an FE or fluid bar. */
    static int gaugeCount() {
        scanUsed();
        int n = (showFe() ? 1 : 0) + (showFluid() ? 1 : 0);
        if ((showFe() || showFluid()) && ClientConfig.get(ClientConfig.SHOW_SOURCES) && !USED_SRC.isEmpty()) n++;
        return n;
    }

    /** Whether the pooled sources fit as a gauge in the bar row at width {@code w}. */
    private static boolean sourcesInRow(int w) {
        int srcs = ClientConfig.get(ClientConfig.SHOW_SOURCES) && !USED_SRC.isEmpty() ? 1 : 0;
        int n = (showFe() ? 1 : 0) + (showFluid() ? 1 : 0) + srcs;
        // Mirrors the fit test in drawStrip, so the height reserved for the chip row agrees with
        // what is drawn. Gauges are separated by 8px; e.g. w=120 with three gauges gives
        // (120-16)/3 = 34, just enough to keep the sources in the bar row.
        return srcs > 0 && (showFe() || showFluid()) && (w - 8 * (n - 1)) / n >= 34;
    }

    /** Added height below the bars for the item/source chip row (11px). */
    static int stripExtraH(ResearchStationBE be, int w) {
        scanUsed();
        boolean chips = boxChip(be) != null || (!sourcesInRow(w) && !chipList(be, false).isEmpty());
        return chips ? 11 : 0;
    }

    /** The currency entries as drawn last frame (tooltip source). */
    private static List<Chip> curDrawn = List.of();
    /** Last currency row's rect, so the hover tooltip can find it. */
    private static int curX, curY, curW;

    /** Height of the chip row, 0 when there are no chips. */
    static int chipsH(boolean withCurrency) {
        return chipList(null, withCurrency).isEmpty() ? 0 : 11;
    }

    /** Draw a row of small currency chips; what does not fit collapses into a "+N". Returns the row's
     * width. With a null {@code g} only measures. */
    static int drawCurrencyRow(class_332 g, class_327 font, int x, int y, int maxW, ResearchTree t) {
        var chips = currencyChips(t);
        curDrawn = chips;
        curW = 0;
        // Below 24px not even one chip and a "+N" fit. curW was reset above, so the hover test
        // stays off while nothing is drawn.
        if (chips.isEmpty() || maxW < 24) return 0;
        int cx = x;
        int shown = 0;
        for (var c : chips) {
            int cwid = 9 + font.method_1727(c.text()) + 6;
            // Room for the "+N" of the chips still left is reserved unless this is the last chip.
            // The first chip is always drawn, even when it overflows.
            String more = "+" + (chips.size() - shown - 1);
            boolean last = shown == chips.size() - 1;
            if (cx + cwid + (last ? 0 : font.method_1727(more) + 2) > x + maxW && shown > 0) {
                break;
            }
            if (g != null) {
                g.method_52706(ResearchScreen.spr(c.sprite()), cx, y, 6, 7);
                g.method_51433(font, c.text(), cx + 9, y, UiFx.WHITE, false);
            }
            cx += cwid;
            shown++;
        }
        if (shown < chips.size()) {
            String more = "+" + (chips.size() - shown);
            if (g != null) g.method_51433(font, more, cx, y, UiFx.DIM, false);
            cx += font.method_1727(more) + 2;
        }
        curX = x;
        // The hover rect starts 2px above the text and is 11px tall, matching the check in
        // overCurrencyRow.
        curY = y - 2;
        curW = cx - x;
        return curW;
    }

    /** Whether the cursor is over the last drawn currency row - for its hover tooltip. */
    static boolean overCurrencyRow(double mx, double my) {
        return curW > 0 && mx >= curX && mx < curX + curW && my >= curY && my < curY + 11;
    }

    /** Tooltip for the currency row: a header, then each drawn currency on its own line. */
    static List<class_2561> currencyTooltip() {
        List<class_2561> tl = new ArrayList<>();
        tl.add(class_2561.method_43471("gui.cyanotype.currencies"));
        for (var c : curDrawn)
            tl.add(c.tip());
        return tl;
    }

    /** Hover-tooltip lines for the strip with exact amounts, plus the currencies when they are in the strip. */
    static List<class_2561> tooltip(ResearchStationBE be, boolean withCurrency) {
        List<class_2561> tl = new ArrayList<>();
        tl.add(class_2561.method_43471("gui.cyanotype.machine_section"));
        if (showFe()) tl.add(class_2561.method_43470("FE: " + fmt(be == null ? 0 : be.energy.getEnergyStored()) + " / " + fmt(ClientData.bufferFe)).method_27692(class_124.field_1061));
        if (showFluid()) {
            tl.add(class_2561.method_43470(fmt(be == null ? 0 : be.fluids.total()) + " / " + fmt(ClientData.bufferMb) + " mB").method_27692(class_124.field_1075));
            if (be != null) for (var f : be.fluids.list())
                tl.add(class_2561.method_43470("  ").method_10852(f.getHoverName()).method_27693(": " + fmt(f.getAmount()) + " mB").method_27692(class_124.field_1062));
        }
        var bx = boxChip(be);
        if (bx != null) tl.add(bx.tip());
        if (hasSrc() && !USED_SRC.isEmpty() && ClientConfig.get(ClientConfig.SHOW_SOURCES)) tl.add(class_2561.method_43470("Sources: " + fmt(be == null ? 0 : be.sources.totalUnits()) + " / " + fmt(ClientData.bufferSrc)).method_27692(class_124.field_1076));
        for (var c : chipList(be, withCurrency)) tl.add(c.tip());
        return tl;
    }

    /** Item counts in the machine's feed and output slots: {@code [fed, out]}. */
    static int[] itemCounts(ResearchStationBE be) {
        int fed = 0, out = 0;
        if (be != null) {
            for (int i = 0; i < be.feed.getSlots(); i++) fed += be.feed.getStackInSlot(i).method_7947();
            for (int i = 0; i < be.out.getSlots(); i++) out += be.out.getStackInSlot(i).method_7947();
        }
        return new int[] {fed, out};
    }

    /** Rows the item chip took in the last drawn strip (0 or 1). */
    private static int lastBoxRow = 0;

    /** The item count chip, or null when the machine holds no items. */
    private static Chip boxChip(ResearchStationBE be) {
        int[] c = itemCounts(be);
        if (c[0] + c[1] <= 0) return null;
        return new Chip("pip_box", UiFx.compactK(c[0] + c[1]),
                class_2561.method_43469("gui.cyanotype.items_in_machine", fmt(c[0]), fmt(c[1])));
    }

    /** Draw the strip at (x,y) width w: one bar per shown buffer (FE, fluid, sources when they fit),
     * then a chip row with the items, the remaining sources and optionally the currencies. */
    static void drawStrip(class_332 g, class_327 font,
            ResearchStationBE be, int x, int y, int w, long now, boolean withCurrency) {
        scanUsed();
        int fe = be == null ? 0 : be.energy.getEnergyStored();
        int mb = be == null ? 0 : be.fluids.total();
        var fl = be == null ? List.<ResFluid>of() : be.fluids.list();
        // Fluid bar label names the single fluid or counts the types present.
        var flLabel = fl.isEmpty()
                ? class_2561.method_43471("gui.cyanotype.machine_empty")
                : fl.size() == 1
                ? fl.get(0).getHoverName()
                : class_2561.method_43469("gui.cyanotype.machine_fluids", fl.size());
        // The pooled sources join the bar row only when every gauge still gets at least 34px;
        // otherwise they show as chips below.
        List<String> srcIds = new ArrayList<>();
        if (ClientConfig.get(ClientConfig.SHOW_SOURCES))
            for (String id : USED_SRC) if (SourceDefs.get(id) != null) srcIds.add(id);
        int n = (showFe() ? 1 : 0) + (showFluid() ? 1 : 0) + (srcIds.isEmpty() ? 0 : 1);
        // Same test as sourcesInRow: n counts the source gauge before deciding, so a third gauge
        // is only added if all three still get 34px each; if not, the sources fall back to chips
        // below.
        boolean srcInRow = !srcIds.isEmpty() && (showFe() || showFluid()) && (w - 8 * (n - 1)) / n >= 34;
        boolean bars = showFe() || showFluid();
        int gauges = (showFe() ? 1:0) + (showFluid() ? 1:0) + (srcInRow ? 1:0);
        // Gap between gauges is 8px; e.g. w=100 with two gauges gives (100-8)/2 = 46px each. With
        // no gauges the width is unused because no bar is drawn.
        int gw = gauges == 0 ? w : (w - 8*(gauges-1)) / gauges;
        int gx = x;
        if (showFe()) { bar(g, font, gx, y, gw, "pip_bolt", class_2561.method_43470("FE"), fe, ClientData.bufferFe, "", UiFx.RED, UiFx.DANGER_SOFT, now); gx += gw + 8; }
        if (showFluid()) { bar(g, font, gx, y, gw, "pip_drop", flLabel, mb, ClientData.bufferMb, " mB", UiFx.CY2, UiFx.CY4, now); gx += gw + 8; }
        if (srcInRow) {
            class_2561 labelSrc = srcIds.size() == 1
                    ? class_2561.method_43470(SourceDefs.get(srcIds.get(0)).name())
                    : class_2561.method_43469("gui.cyanotype.machine_sources", srcIds.size());
            bar(g, font, gx, y, gw, "pip_src", labelSrc,
                    be == null ? 0 : be.sources.totalUnits(), ClientData.bufferSrc, "", UiFx.PU3, UiFx.PU_TINT, now);
            gx += gw + 8;
        }
        // A chip row under the bars: the item count, plus the sources when they did not join the bar row.
        List<Chip> chips = new ArrayList<>();
        var box = boxChip(be);
        if (box != null) chips.add(box);
        if (!srcInRow) chips.addAll(chipList(be, false));
        if (withCurrency) chips.addAll(currencyChips(null));
        // Recorded for stripH on the next layout, so the chip row is reserved while items are
        // present.
        lastBoxRow = box != null ? 1 : 0;
        if (chips.isEmpty()) return;
        int cy = y + (bars ? 19 : 0);
        int cx = x;
        for (var c : chips) {
            int cwid = 9 + font.method_1727(c.text()) + 6;
            // With currencies the chips wrap onto further rows; otherwise the row stops at the edge.
            if (cx + cwid > x + w) {
                // Without currencies the row does not wrap, because stripExtraH reserves only one
                // 11px row; a chip wider than the whole strip also stops the loop rather than
                // wrapping forever.
                if (!withCurrency || cx == x) break;
                cx = x;
                cy += 11;
            }
            g.method_52706(ResearchScreen.spr(c.sprite()), cx, cy, 6, 7);
            g.method_51433(font, c.text(), cx + 9, cy, UiFx.WHITE, false);
            cx += cwid;
        }
    }

    private static void bar(class_332 g, class_327 font, int x, int y, int w,
            String icon, class_2561 label, long cur, long max, String unit, int c1, int c2, long now) {
        // The value hugs the right edge in the longest form that fits: full, compact pair, compact
        // current, then clipped. With room the label fills what is left; otherwise an icon stands in
        // for it when the gauge is at least 40px wide.
        String full = fmt(cur) + " / " + fmt(max) + unit;
        String small = UiFx.compactK(cur) + "/" + UiFx.compactK(max) + unit;
        String only = UiFx.compactK(cur) + unit;
        String lab = label.getString();
        // The 10px keeps a gap between label and value. If that fails, the icon takes 9px (7px
        // sprite plus gap) only when the gauge is at least 40px.
        boolean wide = font.method_1727(lab) + 10 + font.method_1727(full) <= w;
        boolean showIcon = false;
        String value;
        if (wide) value = full;
        else { showIcon = w >= 40; int avail = w - (showIcon ? 9 : 0);
            value = font.method_1727(full) <= avail ? full : font.method_1727(small) <= avail ? small : font.method_1727(only) <= avail ? only : font.method_27523(only, avail); }
        if (wide) {
            g.method_51433(font, font.method_27523(lab, w - font.method_1727(value) - 6), x, y, UiFx.GRAY, false);
        } else if (showIcon) g.method_52706(ResearchScreen.spr(icon), x, y, 7, 7);
        g.method_51433(font, value, x + w - font.method_1727(value), y, UiFx.WHITE, false);
        // Outlined track, a two-tone fill and a shine sweeping across the filled part every 2 seconds.
        int by = y + 10;
        g.method_25294(x - 1, by - 1, x + w + 1, by + 6, UiFx.OUT);
        g.method_25294(x, by, x + w, by + 5, UiFx.N0);
        // max is clamped to 1 so an empty buffer gives no division by zero, and the ratio is
        // clamped to 0..1 so an overfilled store never draws past the track.
        int fw = (int) Math.round(w * UiFx.clamp01((double) cur / Math.max(1L, max)));
        if (fw > 0) {
            g.method_25294(x, by, x + fw, by + 3, c2);
            g.method_25294(x, by + 3, x + fw, by + 5, c1);
            // The shine moves from 6px left of the fill to 6px past it every 2000 ms; the loop
            // below clips its 4px to the filled part.
            int sh = x + (int)((now % 2000L) / 2000.0 * (fw + 12)) - 6;
            for (int k = 0; k < 4; k++) if (sh + k >= x && sh + k < x + fw)
                g.method_25294(sh + k, by, sh + k + 1, by + 5, (80 - k*12) << 24 | 0xFFFFFF);
        }
    }
}
