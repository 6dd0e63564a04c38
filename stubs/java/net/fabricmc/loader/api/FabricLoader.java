// Stand-in for Fabric Loader's FabricLoader, host code: the mod is read from the fabric.mod.json on
// the class path, and its entrypoints are created by the class names written there.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final JsonObject mod;

    private FabricLoader() {
        try (Reader in = new InputStreamReader(FabricLoader.class.getClassLoader()
                .getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Optional<ModContainer> getModContainer(String id) {
        if (!mod.get("id").getAsString().equals(id)) {
            return Optional.empty();
        }
        // Container -> metadata -> version, each answering the next.
        String version = mod.get("version").getAsString();
        Version v = () -> version;
        ModMetadata metadata = () -> v;
        return Optional.of(() -> metadata);
    }

    /** New instances of the classes listed under the given entrypoint key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
            try {
                entrypoints.add(type.cast(Class.forName(name.getAsString(), true, FabricLoader.class.getClassLoader())
                        .getConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create entrypoint " + name, e);
            }
        }
        return entrypoints;
    }
}
