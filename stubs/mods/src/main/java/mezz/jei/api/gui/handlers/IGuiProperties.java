package mezz.jei.api.gui.handlers;

/** Stand-in for JEI's IGuiProperties: where a screen sits (null: no overlay). */
public interface IGuiProperties {
}
