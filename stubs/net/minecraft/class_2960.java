// Stand-in for Minecraft's Identifier (class_2960).
package net.minecraft;

public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        if (!valid(namespace, false) || !valid(path, true)) {
            // The game throws its own InvalidIdentifierException here, a RuntimeException but not
            // an IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    // Like the game: no ':' (or an empty namespace) means the "minecraft" namespace.
    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        String namespace = colon >= 1 ? id.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        return valid(namespace, false) && valid(path, true) ? new class_2960(namespace, path) : null;
    }

    private static boolean valid(String s, boolean slashAllowed) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '-'
                    || (slashAllowed && c == '/');
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }
}
