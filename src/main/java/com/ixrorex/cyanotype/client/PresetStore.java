/*
 * Keeps presets in one static list, read lazily from presets.snbt in the config directory's
 * cyanotype folder, and rewrites the whole file after each put or remove. All non-private access
 * is synchronized, and list() hands out the live list, which put and remove change in place.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.SafeIO;
import com.ixrorex.cyanotype.data.TreePreset;
import com.ixrorex.cyanotype.platform.Platform;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

/** Saved node-tree presets, one SNBT file in the config folder. */
final class PresetStore {
	private PresetStore() {}

	private static final List<TreePreset> LIST = new ArrayList<>();
	private static boolean loaded = false;
	/** Remembered between screen opens: the preset selected last time. */
	static String selected = "";

	private static Path file() {
		return Platform.configDir().resolve("cyanotype").resolve("presets.snbt");
	}

	static synchronized List<TreePreset> list() {
		if (!loaded) {
			// Set before reading, so a failed or missing file is not read again and the list stays
			// empty.
			loaded = true;
			try {
				class_2487 tag = SafeIO.readSnbt(file());
				if (tag != null) {
					// Type 10 is the NBT compound tag, so entries of any other type are skipped.
					class_2499 list = tag.method_10554("presets", 10);
					for (int i = 0; i < list.size(); i++)
						LIST.add(TreePreset.fromTag(list.method_10602(i)));
				}
			} catch (RuntimeException e) {
				LogUtils.getLogger().error("Could not read presets: {}", e.toString());
			}
		}
		return LIST;
	}

	static synchronized TreePreset byName(String name) {
		for (TreePreset p : list()) if (p.name.equals(name)) return p;
		return null;
	}

	/** Saves the preset in place of the one named {@code oldName} or one with the
	 *  same name, otherwise appends it. */
	static synchronized void put(String oldName, TreePreset p) {
		var list = list();
		int idx = -1;
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).name.equals(oldName) || list.get(i).name.equals(p.name)) { idx = i; break; }
		if (idx >= 0) list.set(idx, p);
		else list.add(p);
		save();
	}

	static synchronized void remove(String name) {
		list().removeIf(p -> p.name.equals(name));
		// Clears the remembered selection so it never names a removed preset.
		if (selected.equals(name)) selected = "";
		save();
	}

	/**
	 * Writes every preset again; an I/O failure is only logged, and the in-memory list keeps the
	 * change.
	 */
	private static void save() {
		class_2487 tag = new class_2487();
		class_2499 list = new class_2499();
		for (TreePreset p : LIST) list.add(p.toTag());
		tag.method_10566("presets", list);
		try {
			SafeIO.writeSnbt(file(), tag);
		} catch (IOException e) {
			LogUtils.getLogger().error("Could not save presets: {}", e.getMessage());
		}
	}
}
