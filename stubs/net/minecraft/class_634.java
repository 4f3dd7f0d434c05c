// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634).
package net.minecraft;

// Only its presence matters: the client has one while it is connected to a server.
public class class_634 {
}
