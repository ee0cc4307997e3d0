// Stand-in for Fabric Loader's client launcher: reads fabric.mod.json from the class path, starts the
// real Mixin with the mod's mixin configs, calls each client entrypoint, then starts the game stand-in.
package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Knot {
    private Knot() {}

    public static void main(String[] args) throws Throwable {
        JsonObject mod = JsonParser.parseReader(new InputStreamReader(
                Knot.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        MixinBootstrap.init();
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        // Client entrypoints run here, before the game's main is called; the real Fabric Loader
        // runs them from inside the game's own startup.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            Class<?> type = KnotClassLoader.INSTANCE.loadClass(entrypoint.getAsString());
            ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        KnotClassLoader.INSTANCE.loadClass("net.minecraft.client.main.Main")
                .getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
