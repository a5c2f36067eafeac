/*
 * Decides per mixin whether Mixin should apply it. Mixins outside a compat package always apply.
 * Compat mixins are checked against the bytecode of their target class, loaded through the Mixin
 * bytecode provider. Its methods are compared with a shape recorded under the mixin's simple name:
 * method name, argument count, return descriptor and, optionally, the end of the argument list. A
 * matching method applies the mixin. An unloadable class skips it silently, and a missing method
 * skips it with a warning.
 */
package io.github.evmefen.vanillatimber;

import org.objectweb.asm.Type;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

/** Applies compat mixins only when the target class has the method shape they expect. */
public final class MixinPlugin implements IMixinConfigPlugin {
    // mixin name -> "method:argument count:return descriptor"
    private static final java.util.Map<String, String> METHODS = java.util.Map.of("IrisShadowMixin", "renderEntities:8:I");
    // mixin name -> required end of the argument list
    private static final java.util.Map<String, String> TAILS = java.util.Map.of("IrisShadowMixin", "DDD)");

    @Override
    public void onLoad(String mixinPackage) {}

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (!mixinClassName.contains(".compat.")) {
            return true;
        }
        // Compat mixins never patch game classes, only classes from other code.
        if (targetClassName.startsWith("net.minecraft.")) {
            return false;
        }
        org.objectweb.asm.tree.ClassNode cls;
        try {
            // Any failure to load the target, an Error as well as an exception, counts as the
            // class being absent.
            cls = MixinService.getService().getBytecodeProvider().getClassNode(targetClassName);
        } catch (Throwable absent) {
            return false;
        }
        String name = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        String wanted = METHODS.get(name);
        if (wanted == null) {
            // A compat mixin with no recorded shape applies without any check.
            return true;
        }
        // For "renderEntities:8:I" this gives name renderEntities, 8 arguments and return
        // descriptor I.
        String[] shape = wanted.split(":");
        String tail = TAILS.get(name);
        for (org.objectweb.asm.tree.MethodNode m : cls.methods) {
            // The tail is tested on the descriptor up to and including ')'. For example, "(…DDD)I"
            // passes with tail "DDD)", meaning the last three parameters are doubles.
            if (m.name.equals(shape[0])
                    && Type.getArgumentTypes(m.desc).length == Integer.parseInt(shape[1])
                    && Type.getReturnType(m.desc).getDescriptor().equals(shape[2])
                    && (tail == null || m.desc.substring(0, m.desc.indexOf(')') + 1).endsWith(tail))) {
                LoggerFactory.getLogger("Timber").info("Timber: {} applies", name);
                return true;
            }
        }
        LoggerFactory.getLogger("Timber")
                .warn("Timber: {} skipped, {} has no {}", name, targetClassName, wanted);
        return false;
    }

    @Override
    public void acceptTargets(java.util.Set<String> myTargets, java.util.Set<String> otherTargets) {}

    @Override
    public java.util.List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, org.objectweb.asm.tree.ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClassName, org.objectweb.asm.tree.ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
