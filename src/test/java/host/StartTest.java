/*
 * Checks that starting the mod registers three key bindings, with codes 86, 85 and 71 in that
 * order. It also checks for one handler each for client ticks, client commands, game messages and
 * HUD rendering, and for at least one command node under the dispatcher root.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void entrypointRegistersKeysAndHandlers() throws Exception {
        Runner.start();
        assertEquals(List.of(86, 85, 71), KeyBindingHelper.registered.stream().map(k -> k.code).toList());
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.handlers.size());
        assertEquals(1, ClientCommandRegistrationCallback.EVENT.handlers.size());
        assertFalse(Runner.dispatcher.root.children.isEmpty());
        assertEquals(1, ClientReceiveMessageEvents.GAME.handlers.size());
        assertEquals(1, HudRenderCallback.EVENT.handlers.size());
    }
}
