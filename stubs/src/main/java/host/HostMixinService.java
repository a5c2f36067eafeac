// Stand-in for Fabric Loader's Mixin service: classes from HostClassLoader, class bytes from
// the class path, the transformer that Mixin offers, the side, and the PREINIT -> DEFAULT phases.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * Connects Mixin to HostClassLoader. boot records the loader and sets the side for the three
 * phases. offer keeps the transformer that Mixin hands over, so HostClassLoader can run loaded
 * game classes through transform. ready then moves Mixin on to DEFAULT. Until offer has run,
 * transform gives back the bytes it was given.
 */
public final class HostMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    private static HostClassLoader loader;
    private static volatile IMixinTransformer transformer;

    /** Starts Mixin (PREINIT) for the game classes of {@code game} on the given side. */
    public static void boot(HostClassLoader game, boolean server) {
        loader = game;
        MixinBootstrap.init();
        for (Phase p : new Phase[] {Phase.PREINIT, Phase.INIT, Phase.DEFAULT})
            MixinEnvironment.getEnvironment(p).setSide(server ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);
    }

    /** Once the mods' configs are added: on to the DEFAULT phase, as Fabric's launcher does. */
    public static void ready() {
        try {
            Method go = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
            go.setAccessible(true);
            go.invoke(null, Phase.INIT);
            go.invoke(null, Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] transform(String name, byte[] b) {
        IMixinTransformer t = transformer;
        return t == null ? b : t.transformClassBytes(name, name, b);
    }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory f) transformer = f.createTransformer();
        super.offer(internal);
    }

    @Override
    protected ILogger createLogger(String name) {
        return new Slf4j(name);
    }

    /** Mixin's log lines go to slf4j. */
    private static final class Slf4j extends LoggerAdapterAbstract {
        private final org.slf4j.Logger log;

        Slf4j(String name) {
            super(name);
            log = org.slf4j.LoggerFactory.getLogger(name);
        }

        private org.slf4j.event.Level level(Level l) {
            return l == Level.FATAL ? org.slf4j.event.Level.ERROR : org.slf4j.event.Level.valueOf(l.name());
        }

        @Override public String getType() { return "slf4j"; }
        @Override public void catching(Level l, Throwable t) { log(l, "Catching " + t, t); }
        @Override public void log(Level l, String msg, Object... args) { log.atLevel(level(l)).log(msg, args); }
        @Override public void log(Level l, String msg, Throwable t) { log.atLevel(level(l)).setCause(t).log(msg); }
        @Override public <T extends Throwable> T throwing(T t) { log(Level.WARN, "Throwing " + t, t); return t; }
    }

    @Override public String getName() { return "Host"; }
    @Override public boolean isValid() { return true; }
    @Override public CompatibilityLevel getMinCompatibilityLevel() { return CompatibilityLevel.JAVA_8; }
    @Override public CompatibilityLevel getMaxCompatibilityLevel() { return CompatibilityLevel.JAVA_25; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault"); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public InputStream getResourceAsStream(String name) { return HostMixinService.class.getClassLoader().getResourceAsStream(name); }

    // IClassProvider
    @Override public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return loader.loadClass(name); }
    @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, loader); }
    @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, HostMixinService.class.getClassLoader()); }

    // IClassBytecodeProvider: the untransformed class from the class path; absent -> ClassNotFoundException
    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }
    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException { return getClassNode(name, runTransformers, 0); }

    /**
     * runTransformers is ignored here, so the node always comes from the raw class path bytes.
     * When it is true, Fabric's Knot gives bytes that have already passed its own pre-Mixin
     * transformers.
     */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws ClassNotFoundException, IOException {
        byte[] b = loader.bytes(name.replace('/', '.'));
        if (b == null) throw new ClassNotFoundException(name);
        ClassNode node = new ClassNode();
        new ClassReader(b).accept(node, flags);
        return node;
    }
}
