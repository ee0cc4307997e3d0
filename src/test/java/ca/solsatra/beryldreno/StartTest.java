/*
 * Starts the mod in a child JVM through Knot and captures its combined output, then asserts on the
 * printed lines. The mode-on run happens once before all tests, and its text is shared through the
 * static field on. Checks look for fixed substrings or count them, so they depend on the exact
 * wording that the mod and the sample print. The last test starts two more JVMs, one with mode off
 * and one with no mode but ANDROID_ROOT set.
 */
package ca.solsatra.beryldreno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each job of the mod, through the start (Fabric Loader stand-in, real Mixin, game stand-in) in its own JVM. */
class StartTest {
    /**
     * Output of the mode-on run. It is set once before any test, and tests only read it.
     */
    private static String on;

    @BeforeAll
    static void startWithModeOn() throws Exception {
        on = start("on", null);
    }

    /** Runs the start on the sample with camera 1.5 64 -3 and light 100 200 -50, and returns its output. */
    static String start(String mode, String androidRoot) throws Exception {
        // The java binary of the running JDK, so the child JVM uses the same runtime.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        // With a null mode the property stays unset, which is the auto case used by the last test.
        if (mode != null) {
            command.add("-Dberyldreno.mode=" + mode);
        }
        // Class path is the compiled classes plus the trimmed contents of target/classpath.txt;
        // these paths are relative, so the working directory must be the module folder. After the
        // sample folder come the camera x y z and then the light x y z.
        command.addAll(List.of("-cp", "target/classes" + File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).trim(),
                "net.fabricmc.loader.launch.Knot", "../stubs/sample", "1.5", "64", "-3", "100", "200", "-50"));
        // stderr is merged into stdout, so the assertion message shows both.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // The parent's ANDROID_ROOT is removed so it cannot switch auto mode; it is set only when
        // asked for.
        builder.environment().remove("ANDROID_ROOT");
        if (androidRoot != null) {
            builder.environment().put("ANDROID_ROOT", androidRoot);
        }
        Process process = builder.start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit fails the test with the whole output as its message.
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    private static int count(String text, String part) {
        // Pattern.quote makes part literal. The limit -1 keeps trailing empty pieces, so pieces
        // minus one is the number of non-overlapping matches: "abab" split on "b" gives a, a and
        // an empty string, which counts 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void startLoadsPluginMarkerTargetsAndEntrypoint() {
        assertTrue(on.contains("[BerylDreno] 2.0 Mixin plugin loaded"));
        assertEquals(4, count(on, "Compute compatibility target registered: "));
        assertTrue(on.contains("[BerylDreno] 2.0 loaded; shader interception is armed"));
    }

    @Test
    void shaderPatchHandsAllFivePipelinesPatchedSources() {
        // Ten files, the vertex and fragment files of the five pipelines.
        assertTrue(on.contains("shaders/particle/particle.fsh (10/10)"));
        assertTrue(on.contains("[BerylDreno] SUCCESS"));
        // No unpatched varying is left in any printed source.
        assertEquals(0, count(on, "flat Material material;"));
        assertTrue(on.contains("layout(location = 8) flat in int materialId;"));
        assertTrue(on.contains("materialId = BlockId;"));
        // One rebuilt material per fragment source.
        assertEquals(5, count(on, "Material material = getMaterial(materialId);"));
    }

    @Test
    void parseBindingsAppliesTheConfigToEachBuilder() {
        // The redirect notice is printed once, although each of the five builders calls
        // parseBindings.
        assertEquals(1, count(on, "LEGACY API OK: redirected Pipeline.Builder.parseBindings(JsonObject)"));
        assertTrue(on.contains("beryl:particle config=PipelineConfig[name=, shaders={VERTEX_SHADER=particle, "
                + "FRAGMENT_SHADER=particle}, samplers=[Sampler0]]"));
    }

    @Test
    void alignedStructBuildsPushConstantsForTheComputeStage() {
        // 32 is Vulkan's compute stage bit, and the uniforms keep the order in which they were
        // added.
        assertTrue(on.contains("PushConstants[uniforms=[Info[type=float, name=frameTime, size=4], "
                + "Info[type=vec3, name=sunDirection, size=12]], stages=32]"));
    }

    @Test
    void computeDescriptorsUseTheNewConstructor() {
        assertTrue(on.contains("(sampler=1, storage=1)"));
        // descriptorType 1 is a combined image sampler.
        assertTrue(on.contains("name=colortex0, imageIdx=0, descriptorType=1]"));
        // descriptorType 3 is a storage image.
        assertTrue(on.contains("name=colorimg0, imageIdx=0, descriptorType=3]"));
    }

    @Test
    void manualUboIsStoredAndReadBack() {
        assertTrue(on.contains("manualUBO field (added)"));
        // Matches the ManualUBO(2, 64) that was passed to build.
        assertTrue(on.contains("[Beryl] compute manualUBO read back: ManualUBO[binding=2, size=64]"));
    }

    @Test
    void rebuildChunkAsyncForwardsTheCameraPosition() {
        // The camera position comes from the launch arguments 1.5 64 -3.
        assertTrue(on.contains("[CalnoTix] rebuildChunkAsync camera=1.5, 64.0, -3.0"));
        assertTrue(on.contains("[Beryl] shadow section queued: true"));
    }

    @Test
    void drawBatchesReceiveTheLightPosition() {
        // Both builders get the light position from the arguments 100 200 -50.
        assertTrue(on.contains("[CalnoTix] buildDrawBatchesIndirect SOLID position=100.0, 200.0, -50.0"));
        assertTrue(on.contains("[CalnoTix] buildDrawBatchesDirect TRANSLUCENT position=100.0, 200.0, -50.0"));
    }

    @Test
    void legacyPipelineManagerForwardsTheTerrainShader() {
        assertTrue(on.contains("[CalnoTix] terrain vertex format: beryl:terrain"));
        assertTrue(on.contains("[Beryl] terrain shader set: GraphicsPipeline[name=beryl:terrain]"));
        // Beryl's shader must draw first and the default after it, once unload has reset the
        // shader getter.
        assertTrue(on.indexOf("SOLID terrain drawn with GraphicsPipeline[name=beryl:terrain]")
                < on.indexOf("SOLID terrain drawn with GraphicsPipeline[name=calnotix:terrain]"));
    }

    @Test
    void modeOffLeavesTheSourcesAndAutoFollowsAndroidRoot() throws Exception {
        String off = start("off", null);
        assertTrue(off.contains("WARNING: compatibility disabled"));
        assertFalse(off.contains("PATCH OK"));
        // Mode off leaves the varying in all ten files.
        assertEquals(10, count(off, "flat Material material;"));

        // No mode property, only ANDROID_ROOT, so auto decides.
        String android = start(null, "/system");
        assertTrue(android.contains("mode=auto compatibility=enabled android=true"));
        assertTrue(android.contains("(10/10)"));
    }
}
