// Stand-in for Fabric Loader's Version, host code.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
