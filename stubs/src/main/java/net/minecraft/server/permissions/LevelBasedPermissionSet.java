// Stand-in for Minecraft's LevelBasedPermissionSet: the operator levels 0-4.
package net.minecraft.server.permissions;

public record LevelBasedPermissionSet(int level) implements PermissionSet {
    public static final LevelBasedPermissionSet ALL = new LevelBasedPermissionSet(0);
    public static final LevelBasedPermissionSet MODERATOR = new LevelBasedPermissionSet(1);
    public static final LevelBasedPermissionSet GAMEMASTER = new LevelBasedPermissionSet(2);
    public static final LevelBasedPermissionSet ADMIN = new LevelBasedPermissionSet(3);
    public static final LevelBasedPermissionSet OWNER = new LevelBasedPermissionSet(4);

    public static LevelBasedPermissionSet forLevel(int level) {
        return switch (Math.clamp(level, 0, 4)) {
            case 0 -> ALL;
            case 1 -> MODERATOR;
            case 2 -> GAMEMASTER;
            case 3 -> ADMIN;
            default -> OWNER;
        };
    }

    @Override
    public boolean hasPermission(Permission permission) {
        return level >= permission.level();
    }
}
