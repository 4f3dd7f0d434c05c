// Stand-in for Minecraft's Resource (class_3298).
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class class_3298 {
    private final URL location;

    // A file: or jar: URL, opened fresh on each read.
    public class_3298(URL location) {
        this.location = location;
    }

    public InputStream method_14482() throws IOException {
        URLConnection connection = location.openConnection();
        // No cached JarFile, so closing the stream releases the jar.
        connection.setUseCaches(false);
        return connection.getInputStream();
    }
}
