/*
 * Decides whether a block continues a tree trunk by parsing block registry paths into namespace,
 * wood name, stripped flag and kind, caching each parse per block. sameWood checks namespace, wood
 * and kind (or the branch tag); joins adds the strip-state rule for each connecting step; branch
 * tests for branches. All three read parsed names through name.
 */
package io.github.evmefen.vanillatimber.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class Wood {
    // Blocks in this tag count as branches of any wood from the same namespace.
    public static final TagKey<Block> BRANCHES = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("timber", "branches"));

    // Matches <wood>_<kind> paths, with an optional "stripped_" prefix.
    private static final Pattern LOG = Pattern.compile("(stripped_)?(.+?)_(log|wood|stem|hyphae)");
    // Parsed names, cached per block.
    private static final Map<Block, Name> NAMES = new ConcurrentHashMap<>();

    private record Name(String mod, String wood, boolean stripped, String kind) {}

    private Wood() {}

    // Whether state continues the tree from `from`: strip state must match unless the step goes up
    // or reaches a branch.
    static boolean joins(Block trunk, BlockState from, BlockState state, boolean above) {
        if (state.is(trunk)) return true;
        if (!sameWood(trunk, state)) return false;
        var s = name(state.getBlock());
        // A step up or onto a branch ignores strip state, so stripped_oak_log above oak_log joins
        // but not beside it.
        return s.kind().equals("branch") || state.is(BRANCHES) || above
                || s.stripped() == name(from.getBlock()).stripped();
    }

    static boolean sameWood(Block trunk, BlockState state) {
        if (state.is(trunk)) return true;
        if (state.isAir() || state.is(TreeTypes.NEVER)) return false;
        var a = name(trunk);
        // A trunk whose path fits no pattern has an empty kind, so it only matches its own block.
        if (a.kind().isEmpty()) return false;
        var b = name(state.getBlock());
        // Logs match logs and stems match stems, while branches match either.
        return a.mod().equals(b.mod()) && (state.is(BRANCHES)
                || a.wood().equals(b.wood()) && (b.kind().equals("branch") || b.kind().equals(a.kind())));
    }

    static boolean branch(BlockState state) {
        return state.is(BRANCHES) || name(state.getBlock()).kind().equals("branch");
    }

    private static Name name(Block block) {
        return NAMES.computeIfAbsent(block, b -> {
            var id = BuiltInRegistries.BLOCK.getKey(b);
            var path = id.getPath();
            // Seven is the length of "_branch", so "oak_branch" gives wood "oak".
            if (path.endsWith("_branch")) return new Name(id.getNamespace(), path.substring(0, path.length() - 7), false, "branch");
            var m = LOG.matcher(path);
            if (!m.matches()) return new Name(id.getNamespace(), path, false, "");
            // Stem and hyphae share kind "stem", so crimson_stem and crimson_hyphae match; the
            // lazy group still takes "dark_oak" from "dark_oak_log" because the whole path must
            // match.
            var kind = m.group(3).equals("stem") || m.group(3).equals("hyphae") ? "stem" : "log";
            return new Name(id.getNamespace(), m.group(2), m.group(1) != null, kind);
        });
    }
}
