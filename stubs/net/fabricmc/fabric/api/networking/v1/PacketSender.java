// Stand-in for Fabric API's PacketSender (the mod's join listener takes one but sends nothing through it).
package net.fabricmc.fabric.api.networking.v1;

/**
 * Empty here; Fabric's PacketSender has methods for sending packets.
 */
public interface PacketSender {
}
