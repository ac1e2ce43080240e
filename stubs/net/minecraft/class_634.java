// Stand-in for Minecraft's ClientPlayNetworkHandler: the tab list holds the world's players.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.stream.Collectors;

public class class_634 {
    private final class_638 world;

    class_634(class_638 world) { this.world = world; }

    /**
     * Rebuilt from the world's players on each call, while Minecraft's list is filled from server
     * packets.
     */
    public Collection<class_640> method_2880() {
        return world.players.stream()
                .map(p -> new class_640(new GameProfile(p.method_5667(), p.name), new class_8685(class_2960.method_60655("skins", p.name))))
                .collect(Collectors.toList());
    }
}
