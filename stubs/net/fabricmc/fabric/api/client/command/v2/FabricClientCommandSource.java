// Stand-in for Fabric API's client command source: feedback and errors are shown.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * A class here; Fabric's is an interface that also gives the client, the player and the world.
 */
public class FabricClientCommandSource {
    public void sendFeedback(class_2561 message) { class_310.show("feedback: " + message); }

    public void sendError(class_2561 message) { class_310.show("command error: " + message.getString()); }
}
