package com.ixrorex.cyanotype.platform;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2338;

/**
 * A menu factory that also receives the opening block position, so the client menu can recover which
 * station was clicked.
 */
@FunctionalInterface
public interface PosMenuFactory<M extends class_1703>
{
    /**
     * pos is the position of the station that was opened, passed through to the client through
     * openMenu.
     */
    M create(int containerId, class_1661 inventory, class_2338 pos);
}
