package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for NeoForge's BlockDropsEvent: a broken block's drops, which listeners may change. */
public class BlockDropsEvent extends BlockEvent {
    private final List<ItemEntity> drops;
    private final Entity breaker;

    public BlockDropsEvent(LevelAccessor level, BlockPos pos, BlockState state, List<ItemEntity> drops, Entity breaker) {
        super(level, pos, state);
        this.drops = drops;
        this.breaker = breaker;
    }

    public List<ItemEntity> getDrops() { return drops; }

    /** Null when no entity broke it. */
    public Entity getBreaker() { return breaker; }
}
