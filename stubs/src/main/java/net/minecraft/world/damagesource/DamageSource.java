// Stand-in for Minecraft's DamageSource: a message id with the entity that caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public record DamageSource(String msgId, @Nullable Entity causingEntity, @Nullable Entity directEntity) {
    public @Nullable Entity getEntity() {
        return causingEntity;
    }

    public @Nullable Entity getDirectEntity() {
        return directEntity;
    }

    public String getMsgId() {
        return msgId;
    }
}
