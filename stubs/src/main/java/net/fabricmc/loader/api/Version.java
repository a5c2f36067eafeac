// Stand-in for Fabric Loader's Version: the version string as the mod gave it.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
