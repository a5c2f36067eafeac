// Stand-in for Fabric's TriState: true, false, or no opinion.
package net.fabricmc.fabric.api.util;

public enum TriState { FALSE, DEFAULT, TRUE }
