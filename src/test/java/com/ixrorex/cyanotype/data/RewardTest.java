/*
 * Reads an SNBT list of reward tags through Reward.listFromTag and checks that child lists and
 * weights survive nesting, that unknown types drop out at every level, how args are padded and
 * weight defaults, and that saving again gives identical text.
 */
package com.ixrorex.cyanotype.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import net.minecraft.class_2499;
import net.minecraft.class_2522;

import org.junit.jupiter.api.Test;

class RewardTest {

    /** Options nest with their weights, unknown types drop out at any depth, and a second save writes the same tag. */
    @Test
    void nestedOptionsKeepWeightsAndUnknownTypesAreSkipped() throws Exception {
        // The top level holds wheel, nope and toast; the wheel holds item, bogus and choice; the
        // choice holds xp_levels and later.
        class_2499 in = class_2522.method_10718("{r:[{type:\"wheel\",args:[],options:["
                + "{type:\"item\",args:[\"minecraft:apple\"],weight:3.0d},{type:\"bogus\",args:[\"x\"]},"
                + "{type:\"choice\",options:[{type:\"xp_levels\",args:[\"2\"],weight:0.5d},{type:\"later\"}]}]},"
                + "{type:\"nope\"},{type:\"toast\",args:[\"Hi\"]}]}").method_10554("r", 10);
        List<Reward> rs = Reward.listFromTag(in);
        // nope is dropped, which leaves the wheel and the toast.
        assertEquals(2, rs.size());
        Reward wheel = rs.get(0);
        assertEquals(Reward.Kind.WHEEL, wheel.kind);
        assertEquals(2, wheel.children.size());
        assertEquals(3.0, wheel.children.get(0).weight);
        // The item's single argument is padded with "" to two entries.
        assertArrayEquals(new String[] {"minecraft:apple", ""}, wheel.children.get(0).args);
        Reward choice = wheel.children.get(1);
        assertEquals(Reward.Kind.CHOICE, choice.kind);
        // later is dropped inside the choice, so unknown types are also skipped two levels down.
        assertEquals(1, choice.children.size());
        assertEquals(0.5, choice.children.get(0).weight);
        assertArrayEquals(new String[] {"Hi", "", ""}, rs.get(1).args);
        // The toast carries no weight in its tag, so it reads back as 100.
        assertEquals(100, rs.get(1).weight);

        class_2499 out = Reward.listToTag(rs);
        // The toast's default weight is not written back as a weight key.
        assertFalse(out.method_10602(1).method_10545("weight"));
        // Comparing the string form after a second load and save shows the saved output is stable.
        assertEquals(out.toString(), Reward.listToTag(Reward.listFromTag(out)).toString());
    }
}
