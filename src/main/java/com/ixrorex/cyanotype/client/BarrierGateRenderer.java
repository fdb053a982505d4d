package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.block.BarrierGateBE;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_827;

import org.joml.Matrix4f;

/**
 * Tints a barrier gate's faces: cyan when closed to mobs, green when mobs may pass, and faint for a
 * player whose gate is open.
 */
public class BarrierGateRenderer implements class_827<BarrierGateBE> {
    @Override
    public void method_3569(BarrierGateBE be, float partialTick, class_4587 pose, class_4597 buffers, int light, int overlay) {
        // A gate with no barrier id never counts as open.
        boolean open = !be.barrierId().isEmpty() && ClientData.barrierOpen(be.barrierId());
        // Alpha sits in the top byte: 0x30 when open and 0x90 otherwise. A closed gate that bars
        // mobs gives 0x9055FFFF.
        int color = (open ? 0x30 : 0x90) << 24 | (be.allowMobs() ? 0x55FF55 : 0x55FFFF);
        class_4588 vc = buffers.getBuffer(class_1921.method_51784());
        Matrix4f m = pose.method_23760().method_23761();
        // The six faces of the unit cube, four corners each.
        float[][] faces = {
            {0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0}, {0, 0, 1, 0, 1, 1, 1, 1, 1, 1, 0, 1},
            {0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0}, {1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1},
            {0, 0, 0, 0, 0, 1, 1, 0, 1, 1, 0, 0}, {0, 1, 0, 1, 1, 0, 1, 1, 1, 0, 1, 1}};
        // Each face row holds 12 floats, x, y and z for four corners, read 3 at a time.
        for (float[] f : faces)
            for (int i = 0; i < 12; i += 3) vc.method_22918(m, f[i], f[i + 1], f[i + 2]).method_39415(color);
    }
}
