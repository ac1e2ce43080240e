// Stand-in for Fabric API's ClientReceiveMessageEvents.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

public final class ClientReceiveMessageEvents {
    /**
     * Only GAME is here; Fabric also has the allow, modify and chat events.
     */
    public static final Event<Game> GAME = new Event<>(hs -> (m, o) -> hs.forEach(h -> h.onReceiveGameMessage(m, o)));

    public interface Game {
        void onReceiveGameMessage(class_2561 message, boolean overlay);
    }
}
