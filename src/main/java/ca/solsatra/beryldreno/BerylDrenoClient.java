/*
 * Prints one startup line; the patching itself lives in BerylDreno.afterShaderLoad.
 */
package ca.solsatra.beryldreno;

import net.fabricmc.api.ClientModInitializer;

public final class BerylDrenoClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        System.out.println("[BerylDreno] 2.0 loaded; shader interception is armed, waiting for CalnoTix.");
    }
}
