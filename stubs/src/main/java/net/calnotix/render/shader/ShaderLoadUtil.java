// Stand-in for CalnoTix 0.6.6's shader loader: reads a shader file from a folder. The legacy
// loadShaders(Builder, JsonObject, String, String) is not here, as in 0.6.6.
package net.calnotix.render.shader;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ShaderLoadUtil {
    private ShaderLoadUtil() {}

    public static String loadShader(String path, String name) {
        try {
            return Files.readString(Path.of(path, name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
