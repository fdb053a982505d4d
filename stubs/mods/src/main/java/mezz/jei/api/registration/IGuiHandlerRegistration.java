package mezz.jei.api.registration;

import java.util.function.Function;

import mezz.jei.api.gui.handlers.IGuiProperties;

import net.minecraft.class_437;

/** Stand-in for JEI's IGuiHandlerRegistration. */
public interface IGuiHandlerRegistration {
    /** Tells JEI the properties of screens of this class. */
    <T extends class_437> void addGuiScreenHandler(Class<T> guiClass, Function<T, IGuiProperties> handler);
}
