/*
 * Builds a searchable, scrollable list of ids from one of seven sources and hands the chosen ids
 * to a callback; sources are client registries, the client world or player connection, or lists
 * the server sends on request. The constructor asks the server for the advancement or structure
 * list. tick counts ticks, refills when a new server version arrives or at tick 61, and relayouts
 * when the search text changes. build fills both lists, creates the controls and clears lastQuery
 * so the first layout runs refilter; renderContent draws the filtered rows and records the hovered
 * index that mouseClicked acts on. Done, a plain click, Enter and the manual button each close the
 * popup before calling onPick.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.network.Chunked;
import com.ixrorex.cyanotype.platform.Platform;
import com.ixrorex.cyanotype.registry.ModRegistry;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1826;
import net.minecraft.class_185;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3611;
import net.minecraft.class_3612;
import net.minecraft.class_437;
import net.minecraft.class_5455;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8781;

/**
 * Scrollable registry picker. Entries tab by default; an optional Tags tab
 * lists #namespace:tag entries, and "@namespace" filters entries by mod.
 * Clicking an entry picks it and closes; ctrl-click toggles a multi-selection.
 */
class RegistryPickerPopup extends Popup {
    /**
     * The lowercased constant name also forms the title key, so BIOME gives
     * gui.cyanotype.browse_biome.
     */
    enum Src { ENTITY, BLOCK, ADVANCEMENT, BIOME, DIMENSION, STRUCTURE, FLUID }

    private final Src src;
    /**
     * True only when the caller asked for tags and the source is one of the five whose fill step
     * can produce tags; ADVANCEMENT and DIMENSION never get the Tags tab.
     */
    private final boolean allowTags;
    /**
     * Receives the chosen ids; the manual button sends a list holding one empty string.
     */
    private final java.util.function.Consumer<java.util.List<String>> onPick;

    /**
     * One row: id is what gets picked, name is what is shown, search is the lowercased text
     * queries are matched against, and count is the member count, shown only for tag rows and 0
     * for plain entries.
     */
    private record Entry(String id, String name, String search,
                         class_1799 icon, int count) {}

    private final java.util.List<Entry> entries = new java.util.ArrayList<>();
    private final java.util.List<Entry> tags = new java.util.ArrayList<>();
    /**
     * Rebuilt as a new list by refilter; renderContent draws it and mouseClicked indexes into it
     * through hovered, so both must see the same list.
     */
    private java.util.List<Entry> filtered = new java.util.ArrayList<>();
    /**
     * Insertion order is kept so Done returns ids in the order they were ctrl-clicked, and set
     * semantics let a second ctrl-click remove an id.
     */
    private final java.util.LinkedHashSet<String> picked = new java.util.LinkedHashSet<>();
    private boolean tagMode = false;
    private boolean showSel = false;
    /**
     * The query the filtered list was last built for; setting it to null forces the next refilter
     * to rebuild even when the text is unchanged.
     */
    private String lastQuery = null;

    private UiField search;
    private UiButton bItems, bTags, bSel, bDone, bClose, bManual;

    RegistryPickerPopup(ResearchScreen host, Src src, boolean allowTags,
                        java.util.function.Consumer<java.util.List<String>> onPick) {
        super(host, class_2561.method_43471("gui.cyanotype.browse_" + src.name().toLowerCase(java.util.Locale.ROOT)));
        this.src = src;
        // Tags are refused for ADVANCEMENT and DIMENSION even when requested.
        this.allowTags = allowTags && (src == Src.ENTITY || src == Src.BLOCK
                || src == Src.BIOME || src == Src.FLUID || src == Src.STRUCTURE);
        this.onPick = onPick;
        // ask the server for its list of this kind
        if (serverKind() != null) {
            // The request carries only the kind string; the reply is read later from
            // ClientData.SERVER_REGS under the same key.
            class_2487 t = new class_2487();
            t.method_10582("kind", serverKind());
            Chunked.toServer(Chunked.K_REQ_REG, t);
        }
    }

    /**
     * Only advancement and structure lists come from the server; null for every other source means
     * no request, no tick counting and no loading message.
     */
    private String serverKind() {
        return src == Src.ADVANCEMENT ? "advancement" : src == Src.STRUCTURE ? "structure" : null;
    }

    // Vanilla-style display name from an id's path: "armor_stand" -> "Armor Stand".
    private static String pretty(String id) {
        // Drops the namespace, then any folder part, then turns underscores into spaces:
        // "minecraft:story/mine_stone" becomes "mine_stone", then "mine stone", and the loop below
        // yields "Mine Stone".
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        path = path.substring(path.lastIndexOf('/') + 1).replace('_', ' ');
        StringBuilder sb = new StringBuilder();
        for (String w : path.split(" ")) {
            // Doubled underscores leave empty pieces after the split, and skipping them keeps
            // single spaces between words.
            if (w.isEmpty()) continue;
            sb.append(sb.length() > 0 ? " " : "").append(
                    Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }

    // Icon for a fluid: its bucket item, else a fallback icon.
    private static class_1799 fluidIcon(class_3611 f) {
        // When the fluid's item is the same constant the BLOCK case tests for, a fixed fallback
        // item is used instead.
        class_1792 b = f.method_15774();
        return b == class_1802.field_8162
                ? new class_1799(class_1802.field_8077)
                : new class_1799(b);
    }

    /**
     * Size and inset hooks for the Popup base; the 32-pixel footer holds the three buttons that
     * layout places at y + h - 30.
     */
    @Override int prefW() { return 480; }
    @Override int prefH() { return 400; }
    @Override boolean expandable() { return true; }
    @Override int footerH() { return 32; }
    @Override int topInset() { return 30; }

    /**
     * Uses the item the lookup finds for this entity type, or a fixed fallback item when it
     * returns null, so every entity row has an icon.
     */
    private static class_1799 eggOf(
            class_1299<?> t) {
        class_1826 egg =
                class_1826.method_8019(t);
        return egg == null ? new class_1799(class_1802.field_8606)
                : new class_1799(egg);
    }

    /**
     * regVersion seen at the last server-driven fill; -1 makes the first tick refill unless
     * regVersion is also -1.
     */
    private int seenReg = -1;
    /**
     * Counted only for server kinds; 60 ticks is the wait limit shared by the advancement
     * fallback, the loading message and the one-time settle refill at tick 61.
     */
    private int waited = 0;

    /**
     * Clears both lists first, so repeated calls from tick do not duplicate rows, and ends by
     * sorting entries by name ignoring case and tags by id.
     */
    private void fill() {
        entries.clear(); tags.clear();
        class_310 mc = class_310.method_1551();
        switch (src) {
            case ENTITY -> {
                for (class_1299<?> t :
                        class_7923.field_41177) {
                    if (!t.method_5896()) continue;
                    String id = class_7923.field_41177.method_10221(t).toString();
                    String nm = t.method_5897().getString();
                    // The search text joins display name and id, so a query can match either; for
                    // advancements the description is appended as well.
                    entries.add(new Entry(id, nm, (nm + " " + id).toLowerCase(java.util.Locale.ROOT), eggOf(t), 0));
                }
                tagsOf(class_7923.field_41177, RegistryPickerPopup::eggOf);
            }
            case BLOCK -> {
                for (class_2248 b :
                        class_7923.field_41175) {
                    // This one block constant is left out of the list.
                    if (b == class_2246.field_10124) continue;
                    String id = class_7923.field_41175.method_10221(b).toString();
                    String nm = b.method_9518().getString();
                    class_1792 it = b.method_8389();
                    // Blocks whose item is the tested constant get the fixed fallback icon
                    // instead.
                    entries.add(new Entry(id, nm, (nm + " " + id).toLowerCase(java.util.Locale.ROOT),
                            it == class_1802.field_8162 ? new class_1799(class_1802.field_8077)
                                    : new class_1799(it), 0));
                }
                // Tag icons come from the tag's first member through the same fallback rule as
                // block rows.
                tagsOf(class_7923.field_41175,
                        b -> b.method_8389() == class_1802.field_8162 ? new class_1799(class_1802.field_8077)
                                : new class_1799(b.method_8389()));
            }
            case ADVANCEMENT -> {
                // Null until the server reply to the constructor's request has arrived.
                class_2487 reg =
                        ClientData.SERVER_REGS.get("advancement");
                if (reg != null) {
                    // Text is parsed against the connection's registries when connected, otherwise
                    // against the static fallback access.
                    class_5455.class_6890 access =
                            mc.method_1562() != null ? mc.method_1562().method_29091()
                                    : class_5455.field_40585;
                    class_2499 l =
                            reg.method_10554("list", 10);
                    for (int i = 0; i < l.size(); i++) {
                        class_2487 e = l.method_10602(i);
                        String id = e.method_10558("id");
                        // Defaults survive a parse failure: the name falls back to pretty(id) and
                        // the description stays empty.
                        String nm = pretty(id), ds = "";
                        // Any failure is swallowed; if the title throws, the description is not
                        // parsed and stays empty.
                        try {
                            class_2561 c =
                                    class_2561.class_2562.method_10877(
                                            e.method_10558("title"), access);
                            if (c != null) nm = c.getString();
                            class_2561 d =
                                    class_2561.class_2562.method_10877(
                                            e.method_10558("desc"), access);
                            if (d != null) ds = d.getString();
                        } catch (Throwable ignored) {}
                        // An unparseable icon id gives the fallback item; a parsed id is looked up
                        // in the item registry, and a result equal to the tested constant is
                        // swapped for the fallback below.
                        class_2960 rl =
                                class_2960
                                        .method_12829(e.method_10558("icon"));
                        class_1792 it = rl == null ? class_1802.field_8077
                                : class_7923.field_41178.method_10223(rl);
                        entries.add(new Entry(id, nm, (nm + " " + id + " " + ds)
                                .toLowerCase(java.util.Locale.ROOT), new class_1799(
                                        it == class_1802.field_8162 ? class_1802.field_8077 : it), 0));
                    }
                    // Leaves the switch so the client-tree fallback runs only when no server list
                    // exists.
                    break;
                }
                // no server list after the wait: fall back to the client's advancement tree
                if (waited > 60 && mc.method_1562() != null) {
                    // Since fill reruns only on a version change or at tick 61, this fallback
                    // first takes effect on the tick-61 settle; nodes without display info are
                    // skipped.
                    for (class_8781 n :
                            mc.method_1562().method_2869().method_53814().method_53693()) {
                        var holder = n.method_53649();
                        java.util.Optional<class_185> disp =
                                holder.comp_1920().comp_1913();
                        if (disp.isEmpty()) continue;
                        String id = holder.comp_1919().toString();
                        String nm = disp.get().method_811().getString();
                        entries.add(new Entry(id, nm, (nm + " " + id + " " + disp.get()
                                .method_817().getString()).toLowerCase(java.util.Locale.ROOT),
                                disp.get().method_821(), 0));
                    }
                }
            }
            case BIOME -> {
                // Without a loaded world both lists stay empty and renderContent shows
                // browse_empty.
                if (mc.field_1687 != null) {
                    class_2378<class_1959> reg =
                            mc.field_1687.method_30349().method_30530(class_7924.field_41236);
                    for (class_2960 k : reg.method_10235()) {
                        // use the translated biome name when the client has one
                        String nm = class_2561.method_43471(
                                "biome." + k.method_12836() + "." + k.method_12832()).getString();
                        entries.add(new Entry(k.toString(), nm,
                                (nm + " " + k).toLowerCase(java.util.Locale.ROOT),
                                new class_1799(class_1802.field_17535), 0));
                    }
                    // Same rule as tagsOf, but every biome tag gets the same fixed icon and empty
                    // tags are skipped.
                    reg.method_40273().forEach(key -> reg.method_40266(key).ifPresent(set -> {
                        if (set.method_40247() == 0) return;
                        String id = "#" + key.comp_327();
                        tags.add(new Entry(id, id, id.toLowerCase(java.util.Locale.ROOT),
                                new class_1799(class_1802.field_17535), set.method_40247()));
                    }));
                }
            }
            case DIMENSION -> {
                if (mc.field_1724 != null) {
                    // The id doubles as the display name, with no prettifying.
                    for (var k : mc.field_1724.field_3944.method_29356()) {
                        String id = k.method_29177().toString();
                        entries.add(new Entry(id, id, id.toLowerCase(java.util.Locale.ROOT),
                                new class_1799(class_1802.field_8449), 0));
                    }
                }
            }
            case STRUCTURE -> {
                // server-synced from the structure registry
                class_2487 reg =
                        ClientData.SERVER_REGS.get("structure");
                if (reg != null) {
                    // Structure rows use pretty(id) for the name and one fixed icon.
                    class_2499 l =
                            reg.method_10554("list", 10);
                    for (int i = 0; i < l.size(); i++) {
                        String id = l.method_10602(i).method_10558("id");
                        String nm = pretty(id);
                        entries.add(new Entry(id, nm,
                                (nm + " " + id).toLowerCase(java.util.Locale.ROOT),
                                new class_1799(class_1802.field_8895), 0));
                    }
                    // structure tags with their member counts
                    class_2499 tl =
                            reg.method_10554("tags", 10);
                    // Tag ids are taken as sent, with the member count read from each element's
                    // "count".
                    for (int i = 0; i < tl.size(); i++) {
                        String id = tl.method_10602(i).method_10558("id");
                        tags.add(new Entry(id, id, id.toLowerCase(java.util.Locale.ROOT),
                                new class_1799(class_1802.field_8204),
                                tl.method_10602(i).method_10550("count")));
                    }
                }
            }
            case FLUID -> {
                // Only the source (non-flowing) fluids, a clean selectable set.
                for (class_3611 f :
                        class_7923.field_41173) {
                    // Excluded: one fixed fluid constant, and any fluid for which the check
                    // against its own state fails.
                    if (f == class_3612.field_15906
                            || !f.method_15793(f.method_15785())) continue;
                    String id = class_7923.field_41173.method_10221(f).toString();
                    String nm = Platform.fluidName(f);
                    entries.add(new Entry(id, nm, (nm + " " + id).toLowerCase(java.util.Locale.ROOT),
                            fluidIcon(f), 0));
                }
                tagsOf(class_7923.field_41173,
                        RegistryPickerPopup::fluidIcon);
            }
        }
        // Entries are ordered by display name, tags by raw id.
        entries.sort((x, y) -> x.name.compareToIgnoreCase(y.name));
        tags.sort((x, y) -> x.id.compareTo(y.id));
    }

    /** Collect #namespace:tag entries for a registry. */
    private <T> void tagsOf(class_2378<T> reg,
                            java.util.function.Function<T, class_1799> icon) {
        // Empty tags are skipped; count is the tag size, so a tag of 12 members renders as
        // "#ns:tag  (12)", and the icon comes from member 0.
        reg.method_40273().forEach(key -> reg.method_40266(key).ifPresent(set -> {
            if (set.method_40247() == 0) return;
            String id = "#" + key.comp_327();
            tags.add(new Entry(id, id, id.toLowerCase(java.util.Locale.ROOT),
                    icon.apply(set.method_40240(0).comp_349()), set.method_40247()));
        }));
    }

    @Override
    void build() {
        // Filled before the controls exist; for server kinds the lists are usually still empty
        // here and tick refills them later.
        fill();
        search = new UiField(font, class_2561.method_43471("gui.cyanotype.search_hint_items").getString(), "", 64);
        search.method_25365(true);
        fixed.add(search);
        // Switching tabs resets scroll and clears lastQuery so the next layout refilters against
        // the other list.
        bItems = new UiButton(0, 0, 70, 20, null, null, () -> { tagMode = false; scroll = 0; lastQuery = null; })
                .toggled(() -> !tagMode).label(() -> class_2561.method_43471("gui.cyanotype.tab_entries"));
        bTags = new UiButton(0, 0, 70, 20, null, null, () -> { tagMode = true; scroll = 0; lastQuery = null; })
                .toggled(() -> tagMode).label(() -> class_2561.method_43471("gui.cyanotype.tab_tags"));
        bSel = new UiButton(0, 0, 100, 20, null,
                class_2561.method_43471("gui.cyanotype.show_selected.tip"),
                () -> { showSel = !showSel; scroll = 0; lastQuery = null; })
                .toggled(() -> showSel).label(() -> class_2561.method_43469(
                        "gui.cyanotype.show_selected", picked.size()));
        // Ignores clicks with nothing picked; layout also deactivates the button in that case.
        bDone = new UiButton(0, 0, 100, 20, null, null, () -> {
            if (picked.isEmpty()) return;
            // The set is copied in pick order before closing.
            java.util.List<String> out = new java.util.ArrayList<>(picked);
            host.closePopup(); onPick.accept(out);
        }).label(() -> class_2561.method_43469("gui.cyanotype.pick_done_n", picked.size())).silent();
        bClose = new UiButton(0, 0, 100, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.cancel")).silent();
        // Sends one empty string to the callback, leaving any entry to the caller.
        bManual = new UiButton(0, 0, 100, 20, null,
                class_2561.method_43471("gui.cyanotype.pick_manual.tip"),
                () -> { host.closePopup(); onPick.accept(java.util.List.of("")); })
                .label(() -> class_2561.method_43471("gui.cyanotype.pick_manual")).silent();
        fixed.add(bSel); fixed.add(bDone); fixed.add(bClose); fixed.add(bManual);
        // The tab buttons are added and placed only when tags are allowed.
        if (allowTags) { fixed.add(bItems); fixed.add(bTags); }
        lastQuery = null; // force a first filter against the live layout
    }

    @Override
    void layout() {
        // "Show selected" toggle just left of the tab pair.
        int tabsW = allowTags ? 150 : 0;
        // The 106 covers the 100-wide selection toggle plus a gap; at w = 480 with tags the field
        // is 480 - 24 - 150 - 106 = 200 wide.
        search.place(x + 12, y + 30, w - 24 - tabsW - 106);
        // At w = 480 with tags this gives x + 212, with the tab buttons at x + 324 and x + 398.
        bSel.method_48229(x + w - 12 - tabsW - 100 - (allowTags ? 6 : 0), y + 30);
        bSel.method_25358(100);
        if (allowTags) {
            bItems.method_48229(x + w - 12 - 144, y + 30);
            bTags.method_48229(x + w - 12 - 70, y + 30);
        }
        bDone.method_48229(x + w / 2 - 106, y + h - 30);
        // Since each ctrl-click calls relayout, this follows the selection.
        bDone.field_22763 = !picked.isEmpty();
        bClose.method_48229(x + w / 2 + 6, y + h - 30);
        bManual.method_48229(x + w / 2 + 112, y + h - 30);
        // Each row takes 24 pixels plus 6 of padding, so 10 rows give a content height of 246.
        refilter();
        contentHeight = filtered.size() * 24 + 6;
    }

    private void refilter() {
        // The trimmed, lowercased text is compared with lastQuery so an unchanged query skips the
        // rebuild.
        String q = search.method_1882().trim().toLowerCase(java.util.Locale.ROOT);
        if (q.equals(lastQuery)) return;
        lastQuery = q;
        filtered = new java.util.ArrayList<>();
        // Show-selected overrides tabs and the @ and # syntax: picked entries then picked tags,
        // matched by plain substring.
        if (showSel) {
            for (Entry e : entries) if (picked.contains(e.id)
                    && (q.isEmpty() || e.search.contains(q))) filtered.add(e);
            for (Entry e : tags) if (picked.contains(e.id)
                    && (q.isEmpty() || e.search.contains(q))) filtered.add(e);
        } else if (!tagMode && q.startsWith("@") && q.length() > 1) {
            // Keeps entries whose namespace contains the text; ids without a colon count as
            // minecraft, so "@mine" keeps them too.
            String m = q.substring(1);
            for (Entry e : entries) if (nsOf(e.id).contains(m)) filtered.add(e);
        } else if (!tagMode && q.startsWith("#") && q.length() > 1) {
            // #tag → expand the tag into its member entries. Exact name match
            // when it exists (so #c doesn't also drag in #create, #cd…).
            String tq = q.substring(1);
            // An exact tag match, if any, restricts expansion to that tag alone.
            boolean exact = false;
            for (Entry t : tags) if (t.id.substring(1).equals(tq)) exact = true;
            java.util.Set<String> members = new java.util.HashSet<>();
            // Without an exact match every tag whose id contains the text is expanded, so "#logs"
            // picks up "#minecraft:logs"; sources without a tagMembers case expand to nothing.
            for (Entry t : tags) if (exact ? t.id.substring(1).equals(tq) : t.id.contains(tq))
                members.addAll(tagMembers(t.id));
            for (Entry e : entries) if (members.contains(e.id)) filtered.add(e);
        } else {
            // In the Tags tab a leading @ is dropped and the rest is a plain substring search over
            // tag text.
            String qq = tagMode && q.startsWith("@") ? q.substring(1) : q;
            for (Entry e : tagMode ? tags : entries)
                if (qq.isEmpty() || e.search.contains(qq)) filtered.add(e);
        }
        // Every rebuild scrolls back to the top.
        scroll = 0;
    }

    /**
     * "#c:ores" gives "c", "stone" gives "minecraft".
     */
    private static String nsOf(String id) {
        String t = id.startsWith("#") ? id.substring(1) : id;
        return t.contains(":") ? t.substring(0, t.indexOf(':')) : "minecraft";
    }

    /** Members of a "#ns:tag" entry id for this registry's `src` (empty if unknown). */
    private java.util.Set<String> tagMembers(String hashId) {
        java.util.Set<String> out = new java.util.HashSet<>();
        // An id that does not parse yields an empty set.
        class_2960 rl =
                class_2960.method_12829(hashId.substring(1));
        if (rl == null) return out;
        switch (src) {
            // Members are collected as registry id strings so they compare directly with Entry.id.
            case ENTITY -> class_7923.field_41177
                    .method_40266(class_6862.method_40092(class_7924.field_41266, rl))
                    .ifPresent(set -> set.forEach(h ->
                            out.add(class_7923.field_41177
                                    .method_10221(h.comp_349()).toString())));
            case BLOCK -> class_7923.field_41175
                    .method_40266(class_6862.method_40092(class_7924.field_41254, rl))
                    .ifPresent(set -> set.forEach(h ->
                            out.add(class_7923.field_41175
                                    .method_10221(h.comp_349()).toString())));
            case BIOME -> {
                class_310 mc = class_310.method_1551();
                // Biome members come from the world's registry; members without a key are skipped,
                // and no world means an empty set.
                if (mc.field_1687 != null) mc.field_1687.method_30349()
                        .method_30530(class_7924.field_41236)
                        .method_40266(class_6862.method_40092(class_7924.field_41236, rl))
                        .ifPresent(set -> set.forEach(h -> h.method_40230()
                                .ifPresent(k -> out.add(k.method_29177().toString()))));
            }
            case FLUID -> class_7923.field_41173
                    .method_40266(class_6862.method_40092(class_7924.field_41270, rl))
                    .ifPresent(set -> set.forEach(h ->
                            out.add(class_7923.field_41173
                                    .method_10221(h.comp_349()).toString())));
            // ADVANCEMENT, DIMENSION and STRUCTURE have no member lookup, so their tags expand to
            // nothing.
            default -> {}
        }
        return out;
    }

    @Override
    void tick() {
        // Pick up the server list after the open-time request resolves, and settle
        // once the wait is over rather than showing "Loading…" forever.
        if (serverKind() != null) {
            // Keeps counting while open; only the value 61 and the threshold 60 matter.
            waited++;
            // waited equals 61 on only one tick, so the empty-result settle happens at most once,
            // and later version changes still trigger refills.
            if (seenReg != ClientData.regVersion
                    || (waited == 61 /* settle an empty result */
                    && ClientData.SERVER_REGS.get(serverKind()) == null)) {
                seenReg = ClientData.regVersion;
                fill();
                // Clearing lastQuery makes relayout refilter the new lists under the current
                // query.
                lastQuery = null;
                relayout();
            }
        }
        // Typing is picked up here: any change in the normalized text triggers relayout, which
        // refilters.
        if (!search.method_1882().trim().toLowerCase(java.util.Locale.ROOT).equals(lastQuery)) relayout();
    }

    /**
     * Index into filtered under the cursor at the last render, or -1; mouseClicked reads it.
     */
    private int hovered = -1;

    @Override
    void renderContent(class_332 g, int mx, int my, float pt) {
        // Cleared each frame so a stale row is not clicked after the cursor leaves the list.
        hovered = -1;
        boolean inContent = mx >= cx() && mx < cx() + cw() && my >= cy() && my < cy() + ch();
        if (filtered.isEmpty()) {
            // Loading shows only for server kinds with both lists empty within 60 ticks; after
            // that the message is browse_empty or no_results.
            boolean loading = serverKind() != null && entries.isEmpty() && tags.isEmpty()
                    && waited <= 60;
            g.method_51439(font, class_2561.method_43471(loading
                            ? "gui.cyanotype.loading"
                            : (entries.isEmpty() && tags.isEmpty()
                            ? "gui.cyanotype.browse_empty" : "gui.cyanotype.no_results")),
                    cx() + 8, cy() + 8, UiFx.GRAY, false); return;
        }
        for (int i = 0; i < filtered.size(); i++) {
            // Rows are 24 apart and 22 tall; with scroll 48, row 2 starts at cy() + 3, and rows
            // wholly outside the view are skipped.
            int ry = cy() + 3 - scroll + i * 24;
            if (ry + 24 < cy() || ry > cy() + ch()) continue;
            Entry e = filtered.get(i);
            // Only highlight while the cursor is truly over the visible list.
            boolean hov = inContent && mx >= cx() + 4 && mx < cx() + cw() - 12 && my >= ry && my < ry + 22;
            if (hov) hovered = i;
            g.method_25294(cx() + 4, ry, cx() + cw() - 12, ry + 22, hov ? UiFx.ROW_HOVER : UiFx.ROW);
            if (picked.contains(e.id)) { // ctrl-selected: green wash + outline
                // The green colour's alpha is replaced with 0.35 for a translucent wash under the
                // outline.
                g.method_25294(cx() + 4, ry, cx() + cw() - 12, ry + 22, UiFx.withAlpha(UiFx.GREEN & 0xFFFFFF, 0.35));
                g.method_49601(cx() + 4, ry, cw() - 16, 22, UiFx.GREEN);
            }
            g.method_51427(e.icon, cx() + 8, ry + 3);
            // Text is clipped to the row width minus the icon column.
            int tw = cw() - 12 - 36;
            boolean tag = e.id.startsWith("#");
            // Tag rows show one line, the id with its member count; entry rows show name then id.
            if (tag) g.method_51433(font, font.method_27523(e.id + "  (" + e.count + ")", tw),
                    cx() + 30, ry + 3, UiFx.LINE_WHITE, false);
            else {
                g.method_51433(font, font.method_27523(e.name, tw),
                        cx() + 30, ry + 3, UiFx.LINE_WHITE, false);
                g.method_51433(font, font.method_27523(e.id, tw),
                        cx() + 30, ry + 12, UiFx.DIM, false);
            }
        }
    }

    /**
     * Checks in order: a single match, then an @ or # group, then a typed id.
     */
    @Override void onEnter() {
        // One match → take it on Enter, same as clicking that row.
        if (filtered.size() == 1) {
            String id = filtered.get(0).id;
            host.closePopup(); onPick.accept(java.util.List.of(id)); return;
        }
        // @namespace or #tag with several matches → the whole group on one Enter.
        String q = search.method_1882().trim();
        // Group picks apply only in the Entries tab with show-selected off, and send every
        // filtered id in list order.
        if ((q.startsWith("@") || q.startsWith("#")) && filtered.size() > 1 && !tagMode && !showSel) {
            java.util.List<String> all = new java.util.ArrayList<>();
            for (Entry e : filtered) all.add(e.id);
            host.closePopup(); onPick.accept(all); return;
        }
        if (q.isEmpty()) return;
        boolean tagIn = q.startsWith("#");
        // A typed namespaced id (or #tag) that parses is accepted as-is.
        if (class_2960.method_12829(tagIn ? q.substring(1) : q) != null
                && (q.contains(":") || tagIn)) {
            // The text is sent as typed: "minecraft:stone" or "#c:ores" pass, plain "stone" does
            // not because it lacks a colon.
            host.closePopup(); onPick.accept(java.util.List.of(q)); return;
        }
    }

    @Override void renderFooter(class_332 g, int mx, int my, float pt) {
        g.method_51439(font, class_2561.method_43471("gui.cyanotype.ctrl_hint"),
                x + 14, y + h - 24, UiFx.DIM, false);
    }

    @Override
    boolean mouseClicked(double mx, double my, int btn) {
        // The base handles the fixed controls first; the row check below uses hovered from the
        // last render regardless of its result.
        boolean r = super.mouseClicked(mx, my, btn);
        if (btn == 0 && hovered >= 0 && hovered < filtered.size()) {
            String id = filtered.get(hovered).id;
            Sounds.play(ModRegistry.UI_CLICK);
            // With ctrl held the click edits the selection and leaves the popup open.
            if (class_437.method_25441()) {
                if (!picked.remove(id)) picked.add(id); // ctrl-click toggles
                if (showSel) lastQuery = null; // selection list itself changed
                // Relayout refreshes the Done button's active state and refilters when
                // show-selected is on.
                relayout();
                return true;
            }
            // A plain click discards any ctrl-selection and sends only this id.
            host.closePopup();
            onPick.accept(java.util.List.of(id)); // plain click picks just this
        }
        return r;
    }
}
