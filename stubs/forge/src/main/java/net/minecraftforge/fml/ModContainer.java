package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;

/** Stand-in for Forge's ModContainer: a loaded mod. */
public class ModContainer {
    private final IModInfo info;

    ModContainer(String name) {
        this.info = () -> name;
    }

    public IModInfo getModInfo() {
        return info;
    }
}
