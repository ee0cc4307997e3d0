/*
 * Returns each loaded shader source, swapped for a patched in-memory copy when it is a targeted
 * Beryl shader and compatibility is on. afterShaderLoad filters by path, checks a lazily resolved
 * switch, hands the text rewrite to ShaderPatch and logs progress. The switch is read once from
 * the beryldreno.mode property, falling back to an Android check. The counter and sets are shared
 * across threads and keep each message to a single print.
 */
package ca.solsatra.beryldreno;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Public entry point reached from Beryl's ShaderLoadUtil interception.
 */
public final class BerylDreno {
    public static final String VERSION = "2.0";

    /**
     * Counts every call, targets or not; it only caps the interception log at the first 14 loads.
     */
    private static final AtomicInteger shaderLoads = new AtomicInteger();
    /**
     * Holds identifiers whose output changed. Its size drives the n/10 count, which reaches 10
     * once both stages of all five pipelines are patched.
     */
    private static final Set<String> patchedShaders = ConcurrentHashMap.newKeySet();
    /**
     * One-shot log keys shared by several messages and by once(). Prefixes such as seen:,
     * already:, unchanged: and once: keep keys from different uses apart.
     */
    private static final Set<String> warnings = ConcurrentHashMap.newKeySet();
    /**
     * Stays null until enabled() resolves it; volatile so the lock-free fast path sees the value
     * written inside the lock.
     */
    private static volatile Boolean enabled;

    private BerylDreno() {
    }

    /**
     * Called after a shader source is loaded; returns the source, patched when it is a targeted Beryl shader.
     */
    public static String afterShaderLoad(String basePath, String relativePath, String content) {
        int load = shaderLoads.incrementAndGet();
        if (load <= 14) {
            System.out.println("[BerylDreno] ShaderLoadUtil intercepted #" + load
                    + " path=" + safe(basePath) + " name=" + safe(relativePath));
        }
        // Null content and non-target paths pass straight through, so the hook leaves every other
        // shader untouched.
        if (content == null || !ShaderPatch.isTarget(basePath, relativePath)) {
            return content;
        }

        String identifier = targetId(basePath, relativePath);

        if (warnings.add("seen:" + identifier)) {
            System.out.println("[BerylDreno] Found targeted Beryl shader: " + identifier);
        }

        if (!enabled()) {
            if (warnings.add("disabled")) {
                System.out.println("[BerylDreno] WARNING: compatibility disabled by detection/configuration. "
                        + "For diagnostics, use JVM argument -Dberyldreno.mode=on");
            }
            return content;
        }

        String patched = ShaderPatch.transform(basePath, relativePath, content);
        // transform hands back its input on any mismatch, so inequality means a real rewrite.
        // Patched text is returned on every load, but only the first success per identifier is
        // logged.
        if (!patched.equals(content)) {
            if (patchedShaders.add(identifier)) {
                System.out.println("[BerylDreno] PATCH OK " + identifier
                        + " (" + patchedShaders.size() + "/10)");
                if (patchedShaders.size() == 10) {
                    System.out.println("[BerylDreno] SUCCESS: all ten Test 3 shader transformations applied in memory.");
                }
            }
            return patched;
        }

        // Splits unchanged output into text that already holds the int id without the Material
        // varying, and text laid out some other way.
        if (ShaderPatch.isAlreadyPatched(content)) {
            if (warnings.add("already:" + identifier)) {
                System.out.println("[BerylDreno] Shader already patched, no additional change: " + identifier);
            }
        } else if (warnings.add("unchanged:" + identifier)) {
            System.out.println("[BerylDreno] WARNING: matched shader source did not contain the expected Beryl "
                    + "0.2.1 Material interface: " + identifier);
        }

        return content;
    }

    /**
     * Returns true the first time a key is seen in the process, and false after.
     */
    public static boolean once(String key) {
        return warnings.add("once:" + key);
    }

    private static String targetId(String basePath, String relativePath) {
        return basePath + "/" + relativePath;
    }

    private static String safe(String text) {
        if (text == null) {
            return "<null>";
        }
        // Example: a 300-character path logs its first 230 characters plus ...; shorter text is
        // returned as is.
        return text.length() <= 230 ? text : text.substring(0, 230) + "...";
    }

    /**
     * Double-checked lazy init: the first caller resolves under the class lock, and later callers
     * return the cached value without locking.
     */
    private static boolean enabled() {
        Boolean cached = enabled;
        if (cached != null) {
            return cached;
        }

        synchronized (BerylDreno.class) {
            if (enabled != null) {
                return enabled;
            }

            // on/true force enabled and off/false force disabled; anything else, including the
            // default auto, follows isAndroid(). Case and surrounding spaces are ignored.
            String mode = System.getProperty("beryldreno.mode", "auto").trim().toLowerCase(Locale.ROOT);
            boolean android = isAndroid();
            // The GPU and SoC strings feed only the log line below and never change the result.
            String gpuName = vulkanGpuName();
            String socName = androidSocDescription();

            boolean resolved;
            if (mode.equals("on") || mode.equals("true")) {
                resolved = true;
            } else if (mode.equals("off") || mode.equals("false")) {
                resolved = false;
            } else {
                resolved = android;
            }

            enabled = resolved;
            System.out.println("[BerylDreno] mode=" + mode
                    + " compatibility=" + (resolved ? "enabled" : "disabled")
                    + " android=" + android
                    + " VulkanGPU='" + safe(gpuName)
                    + "' SoC='" + safe(socName) + "'");
            return resolved;
        }
    }

    private static boolean isAndroid() {
        String androidRoot = System.getenv("ANDROID_ROOT");
        if (androidRoot != null && !androidRoot.isEmpty()) {
            return true;
        }
        // Without ANDROID_ROOT, both /system and /apex must be directories to count as Android.
        return Files.isDirectory(Path.of("/system")) && Files.isDirectory(Path.of("/apex"));
    }

    /**
     * Tries CalnoTix's device object, then its device properties, then the kgsl sysfs files, and
     * returns "" when all of them fail. Failures are swallowed so detection never throws into
     * shader loading.
     */
    private static String vulkanGpuName() {
        try {
            Class<?> deviceManager = Class.forName("net.calnotix.vulkan.device.DeviceManager");
            try {
                Field rawDevice = deviceManager.getDeclaredField("device");
                rawDevice.setAccessible(true);
                Object value = rawDevice.get(null);
                if (value != null) {
                    Field deviceName = value.getClass().getDeclaredField("deviceName");
                    deviceName.setAccessible(true);
                    Object result = deviceName.get(value);
                    if (result != null) {
                        return result.toString();
                    }
                }
            } catch (ReflectiveOperationException | SecurityException ignored) {
            }

            // Reads deviceProperties through an accessor when one exists, else from the static
            // field. A missing field falls to the outer catch and on to sysfs.
            Object properties;
            try {
                Method method = deviceManager.getDeclaredMethod("deviceProperties");
                method.setAccessible(true);
                properties = method.invoke(null);
            } catch (NoSuchMethodException notKotlinMethod) {
                Field rawProperties = deviceManager.getDeclaredField("deviceProperties");
                rawProperties.setAccessible(true);
                properties = rawProperties.get(null);
            }
            if (properties != null) {
                Object result = properties.getClass().getMethod("deviceNameString").invoke(properties);
                if (result != null) {
                    return result.toString();
                }
            }
        } catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
        }

        // The first readable file wins; a read error moves on to the next path.
        for (String path : new String[]{"/sys/class/kgsl/kgsl-3d0/gpu_model", "/sys/class/kgsl/kgsl-3d0/gpu_name"}) {
            try {
                Path gpuFile = Path.of(path);
                if (Files.isReadable(gpuFile)) {
                    return Files.readString(gpuFile).trim();
                }
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    private static String androidSocDescription() {
        StringBuilder description = new StringBuilder();
        try {
            Class<?> build = Class.forName("android.os.Build");
            for (String fieldName : new String[]{"SOC_MANUFACTURER", "SOC_MODEL", "HARDWARE", "BOARD", "DEVICE"}) {
                try {
                    Object value = build.getField(fieldName).get(null);
                    if (value != null) {
                        description.append(value).append(' ');
                    }
                } catch (ReflectiveOperationException ignored) {
                }
            }
        } catch (ClassNotFoundException | LinkageError ignored) {
        }

        try {
            Path cpuInfo = Path.of("/proc/cpuinfo");
            if (Files.isReadable(cpuInfo)) {
                String content = Files.readString(cpuInfo);
                // Caps cpuinfo at 4096 characters; safe() trims the logged text further to 230.
                if (content.length() > 4096) {
                    content = content.substring(0, 4096);
                }
                description.append(content);
            }
        } catch (Exception ignored) {
        }

        return description.toString().replace('\n', ' ').trim();
    }
}
