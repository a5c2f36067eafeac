// Stand-in for Minecraft's Entity: a position, rotation, motion and box in a level's entity list, with tags,
// components and a removal flag. Motion is plain: gravity and drag, landing on the top of a solid block.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.ScoreHolder;

import org.jetbrains.annotations.Nullable;

public abstract class Entity implements ScoreHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    protected Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private final Set<String> tags = new HashSet<>();
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    private RemovalReason removalReason;
    private boolean shiftKeyDown;
    protected boolean onGround;
    public boolean hurtMarked;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0, 0, 0);
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return uuid.toString(); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float r) { yRot = r; }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public AABB getBoundingBox() { return bb; }
    public boolean onGround() { return onGround; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        double w = getBbWidth() / 2;
        bb = new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public void setPos(Vec3 v) { setPos(v.x, v.y, v.z); }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void snapTo(Vec3 v) { setPos(v); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    public double distanceToSqr(Vec3 v) { return position().distanceToSqr(v); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    public Set<String> entityTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean b) { shiftKeyDown = b; }
    public boolean isSpectator() { return false; }
    /**
     * Always false here; vanilla returns true while the entity rides a vehicle.
     */
    public boolean isPassenger() { return false; }
    /** Whether the entity is sent to this player (when near enough). */
    public boolean broadcastToPlayer(net.minecraft.server.level.ServerPlayer player) { return true; }

    public boolean hasCustomName() { return components.containsKey(DataComponents.CUSTOM_NAME); }
    public @Nullable Component getCustomName() { return get(DataComponents.CUSTOM_NAME); }

    public Component getName() {
        Component c = getCustomName();
        return c != null ? c : type.getDescription();
    }

    @Override
    public String getScoreboardName() {
        return getStringUUID();
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<T> type, @Nullable T value) {
        if (value == null) components.remove(type);
        else components.put(type, value);
    }

    public boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return !isRemoved(); }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level instanceof ServerLevel sl) sl.entityRemoved(this);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void tick() {
        // Only counts the tick here; vanilla's tick also runs the base tick, with fire, fluids,
        // portals and fall checks.
        tickCount++;
    }

    /** Applies the motion: gravity, drag, and landing on the top of a solid block (no sideways collision). */
    protected void move(double gravity, double drag) {
        Vec3 v = deltaMovement.add(0, -gravity, 0);
        double nx = x + v.x, ny = y + v.y, nz = z + v.z;
        BlockPos feet = BlockPos.containing(nx, ny, nz);
        onGround = false;
        if (v.y <= 0 && level.getBlockState(feet).blocksMotion()) {
            ny = feet.getY() + 1;
            v = new Vec3(v.x, 0, v.z);
            onGround = true;
        }
        setPos(nx, ny, nz);
        // Ground friction is a fixed 0.6 here; vanilla takes it from the block underneath, so ice
        // is slippery there but not in this stub.
        double f = onGround ? 0.6 * drag : drag;
        deltaMovement = new Vec3(v.x * f, v.y * drag, v.z * f);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + id + " " + String.format(java.util.Locale.ROOT, "%.2f, %.2f, %.2f", x, y, z)
                + (isRemoved() ? " removed" : "") + "]";
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
