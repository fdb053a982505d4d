package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.ClientConfig;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_370;

/**
 * Client-side handlers for data sent by the server.
 */
public final class ClientHandlers {
    private ClientHandlers() {}

    /** Server -> client: store the research trees, then re-render the research screen. */
    public static void onTrees(net.minecraft.class_2487 tag) { ClientData.setTrees(tag); refresh(); }
    /** Server -> client: refresh the server-side settings mirror and re-render the research screen. */
    public static void onSettings(net.minecraft.class_2487 tag) { ClientData.setSettings(tag); refresh(); }
    /** Server -> client: refresh research progress, migrate legacy pins, and re-render the research screen. */
    public static void onProgress(net.minecraft.class_2487 tag) { ClientData.setProgress(tag); Pins.migrateLegacy(); refresh(); }
    /** Server -> client: update the research-sharing team and tell the research screen the team changed. */
    public static void onTeam(net.minecraft.class_2487 tag) {
        ClientData.setTeam(tag);
        if (class_310.method_1551().field_1755 instanceof ResearchScreen s) s.onTeamChanged();
    }
    /** Server -> client: hand the node choices for a tree to the open research screen, if any. */
    public static void onChoices(String tree, List<String> nodes) {
        if (class_310.method_1551().field_1755 instanceof ResearchScreen s) s.queueChoices(tree, nodes);
    }
    /** Server -> client: log a research message and, if toasts are enabled, show it as a toast. */
    public static void onToast(String title, String text, String icon) {
        // The tray keeps them regardless of the toast setting.
        ActivityLog.add(ActivityLog.MESSAGE, (title.replace('&', '§') + (text.isEmpty() ? "" : " - " + text.replace('&', '§'))).replaceAll("§.", ""), icon);
        // The log entry above is written before this check, so turning toasts off hides only the
        // popup.
        if (!ClientConfig.get(ClientConfig.TOASTS)) return;
        class_370.method_27024(class_310.method_1551().method_1566(), net.minecraft.class_370.class_9037.field_47588,
                net.minecraft.class_2561.method_43470(title.replace('&', '§')),
                text.isEmpty() ? null : net.minecraft.class_2561.method_43470(text.replace('&', '§')));
    }
    /** Server -> client: cache the server's index for one registry kind. */
    public static void onRegistry(net.minecraft.class_2487 tag) {
        // A later tag of the same kind replaces the earlier one.
        ClientData.SERVER_REGS.put(tag.method_10558("kind"), tag);
        // Bumped on every registry tag, so readers can tell when cached registry data is stale.
        ClientData.regVersion++;
    }

    private static void refresh() {
        if (class_310.method_1551().field_1755 instanceof ResearchScreen s) s.onDataChanged();
    }
}
