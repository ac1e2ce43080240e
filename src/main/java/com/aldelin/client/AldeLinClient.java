/*
 * Wires a Fabric client mod's team-ping features into the game: it registers three key bindings, a
 * per-tick handler, client commands, a chat listener and a HUD renderer. The tick handler is the
 * hub. It keeps the PingClient connection and status current, applies server switches picked up
 * from chat, installs a cross-dimension message handler, turns key presses into enemy pings or
 * position announcements, and follows pinged enemies while they stay in sight. Instance fields
 * hold send throttling, key-hold and cooldown state that only the tick handler touches, and the
 * volatile pendingServer passes switches from the chat listener to the next tick. Static helpers
 * find targets by raycast, map dimensions and mine names to labels and colour codes, and build the
 * chat lines.
 */
package com.aldelin.client;

import com.aldelin.AldeLin;
import com.aldelin.obf.StringDecoder;
import com.aldelin.screen.AldeLinScreen;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import app.pings.ConfigStore;
import app.pings.ColorRule;
import app.pings.MineRegistry;
import app.pings.PingConfig;
import app.pings.PingClient;
import app.pings.HudOverlay;
import app.pings.PingRenderer2;
import app.pings.EnemyPing;
import app.pings.EnemyPingTracker;
import app.pings.Ping;
import app.pings.MarkerStore;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3675;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5250;

/**
 * Marked client-only, so Fabric loads it only on the client side. All per-session state lives in
 * the single instance Fabric creates for onInitializeClient.
 */
@Environment(EnvType.CLIENT)
public class AldeLinClient implements ClientModInitializer {

    /**
     * Key bindings are static so the static helpers could reach them; they are assigned once in
     * onInitializeClient and polled every tick.
     */
    private static class_304 holdKey;
    private static class_304 screenKey;
    private static class_304 pingKey;

    // HTTP send state
    private String  lastStatus=null;
    /**
     * Wall-clock time of the last connect attempt; zero means no attempt yet, which selects the
     * shorter interval.
     */
    private long    lastSendTime=0;
    /**
     * Minimum settle time after joining or switching before the first connect, and the gap used
     * while lastSendTime is still zero.
     */
    private static final long SHORT_SEND_INTERVAL = 5_000;
    /**
     * Gap enforced between later connect attempts once one has been sent.
     */
    private static final long LONG_SEND_INTERVAL  = 10_000;
    /**
     * Time the player was first seen since the last reset; zero means not yet stamped and is reset
     * whenever the player is gone or the server switches.
     */
    private long    pendingSince=0;

    // Key hold state
    private boolean keyHeld=false;
    /**
     * Moment the hold key went down, used to tell a short press from a hold.
     */
    private long    keyPressTime=0;

    // Server detection
    public static volatile String currentServer  = StringDecoder.decode("",120);
    /**
     * Written by the chat listener and consumed by the tick handler, which copies it into
     * currentServer and nulls it; volatile so the write is seen across threads.
     */
    private static volatile String pendingServer = null;

    // Ping state
    private static final long MOVE_UPDATE_INTERVAL = 500;
    /**
     * Measured from the last successful tryPing; failed attempts do not start it.
     */
    private static final long PING_COOLDOWN        = 2500; // 2.5s cooldown
    private long lastPingTime = 0;

    public static final String SERVER_KEY    = "";
    /**
     * Starts at zero, so the first tick with a player fetches config at once, then every
     * DIMENSION_REFRESH_INTERVAL.
     */
    private long  lastDimensionRefresh = 0;
    /**
     * 10 × 60 × 1000 = 600,000 ms, so the config is refetched every ten minutes.
     */
    private static final long  DIMENSION_REFRESH_INTERVAL = 10 * 60 * 1000L;

    private static final String LABEL_A = "";
    private static final String LABEL_B = "";

    // Start the version check only once
    private boolean versionCheckStarted=false;

    /**
     * One key category shared by all three bindings, built from an identifier whose namespace and
     * path come from decoded literals.
     */
    private static final class_304.class_11900 keyCategory =
            class_304.class_11900.method_74698(
                    class_2960.method_60655(
                            StringDecoder.decode("",73),
                            StringDecoder.decode("",70)));

    /**
     * Runs once at client start-up. Order matters only in that the key bindings must be assigned
     * before the tick callback first runs and polls them.
     */
    @Override
    public void onInitializeClient() {
        // GLFW key codes 86, 85 and 71 give default keys V, U and G for the hold, screen and ping
        // bindings.
        holdKey = KeyBindingHelper.registerKeyBinding(new class_304(
                StringDecoder.decode("",117),
                class_3675.class_307.field_1668,86,keyCategory));
        screenKey = KeyBindingHelper.registerKeyBinding(new class_304(
                StringDecoder.decode("",120),
                class_3675.class_307.field_1668,85,keyCategory));
        pingKey = KeyBindingHelper.registerKeyBinding(new class_304(
                StringDecoder.decode("",115),
                class_3675.class_307.field_1668,71,keyCategory));

        // Runs after every client tick on the client thread; each section below is independent and
        // runs in the order shown every tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {

            // Connection upkeep only makes sense in a world; without a player the else branch
            // resets tracking state instead.
            if (client.field_1724 != null) {
                // Server connection + config refresh
                String mode = StringDecoder.decode("",86);
                // No server entry (for example singleplayer) keeps the default mode; otherwise the
                // lowercased address picks a mode, and an unmatched address is used as the mode
                // itself.
                if(client.method_1558()!=null){
                    String addr = client.method_1558()
                            .field_3761.toLowerCase();
                    if(addr.contains(StringDecoder.decode("",34))){
                        // For the first address match the mode also depends on currentServer, so a
                        // chat-detected switch changes the reported status on the next send.
                        mode = StringDecoder.decode("",54).equals(currentServer)
                                ? StringDecoder.decode("",91)
                                : StringDecoder.decode("",97);
                    } else if(addr.contains(StringDecoder.decode("",44))){
                        mode=StringDecoder.decode("",40);
                    } else {
                        mode=addr;
                    }
                }
                // A changed mode triggers a resend, but only once the timing gates below allow it.
                boolean changed=!mode.equals(lastStatus);
                long now=System.currentTimeMillis();
                // Stamp the first tick with a player so the 5 s settle delay counts from join, not
                // from client start.
                if(pendingSince==0)pendingSince=now;
                // With lastSendTime zero, now − 0 is huge and always passes, so only the 5 s
                // pendingSince gate applies; after a send, attempts are 10 s apart. Example: join
                // at t=0, first send at t≥5000, a retry no sooner than t≥15000.
                long interval=lastSendTime==0
                        ? SHORT_SEND_INTERVAL
                        : LONG_SEND_INTERVAL;
                boolean readyToSend=(now-pendingSince>=SHORT_SEND_INTERVAL)
                        &&(now-lastSendTime>=interval);
                // A dropped connection forces a reconnect even when the mode is unchanged.
                boolean needTcp=!PingClient.getInstance().isConnected();
                if((needTcp||changed)&&readyToSend){
                    // Timestamps and status are recorded before the thread starts, so the next
                    // tick will not launch a second attempt while this one runs.
                    lastSendTime=now;
                    lastStatus=mode;
                    final String st=mode;
                    final String p=client.field_1724
                            .method_5477().getString();
                    // connect may block on the network, so it runs off the client thread; the
                    // player name and mode are captured into finals first.
                    new Thread(()->PingClient.getInstance()
                            .connect(p,st)).start();
                }

                if (now - lastDimensionRefresh >= DIMENSION_REFRESH_INTERVAL) {
                    lastDimensionRefresh = now;
                    PingConfig.fetchAsync(client);
                }

                // The flag lives on this instance, so the version check runs once per client run,
                // on the first tick that has a player.
                if(!versionCheckStarted){
                    versionCheckStarted=true;
                    new Thread(()->checkVersion(client)).start();
                }
            }

            else {
                // Leaving the world drops all enemy pings and restarts the settle delay for the
                // next join.
                EnemyPingTracker.getInstance().clear();
                pendingSince=0;
            }

            // Apply pending server switch
            if(pendingServer!=null
                    &&!pendingServer.equals(currentServer)){
                currentServer=pendingServer;
                pendingServer=null;
                MineRegistry.currentDimension=currentServer;
                // Clearing the send state makes the next tick treat the switch like a fresh join:
                // 5 s settle, then a connect with the new status.
                lastSendTime=0;
                pendingSince=0;
                lastStatus=null;
                // The old session, auth link, enemy pings and markers all belong to the previous
                // server, so they are torn down before reconnecting.
                PingClient.getInstance().disconnect();
                PingClient.getInstance().stopAuth();
                EnemyPingTracker.getInstance().clear();
                MarkerStore.getInstance().clearAll();
                AldeLin.LOGGER.info(
                        StringDecoder.decode("",24),
                        currentServer);
            }

            // Dimension ping listener (receive pings from other planets)
            if(client.field_1724 != null && PingClient.getInstance().isConnected()) {
                // lastStatus is the mode last sent; before any send a decoded default is used,
                // which decides whether the cross-dimension branch applies.
                String myMode = (lastStatus != null) ? lastStatus : StringDecoder.decode("",113);
                boolean isDmMode = myMode.equals(StringDecoder.decode("",89)) || myMode.equals(StringDecoder.decode("",62));
                // Runs every tick while connected in one of two modes. With receiving on and no
                // auth attempt in flight, it installs a handler and starts an auth thread; with
                // receiving off, it stops an open auth link.
                if(isDmMode) {
                    String dmDim = myMode.equals(StringDecoder.decode("",9)) ? StringDecoder.decode("",98) : StringDecoder.decode("",43);
                    boolean wantReceive = ConfigStore.getInstance().isReceiveCrossPlanetPings();
                    if(wantReceive && !PingClient.getInstance().isAuthBusy()) {
                        final String myName = client.field_1724.method_5477().getString();
                        // The handler may be called off the client thread, so it hands the work to
                        // mc.execute and rechecks the player there.
                        PingClient.getInstance().setMessageHandler(msg -> {
                            class_310 mc = class_310.method_1551();
                            mc.execute(() -> {
                                if(mc.field_1724 == null) return;
                                String dimKey = dmDim.equals(StringDecoder.decode("",35)) ? StringDecoder.decode("",70) : StringDecoder.decode("",56);
                                // Missing fields fall back to a decoded name, zero health or an
                                // empty string; srcMine is also treated as empty when the field is
                                // JSON null.
                                String from = msg.has(StringDecoder.decode("",47)) ? msg.get(StringDecoder.decode("",11)).getAsString() : StringDecoder.decode("",63);
                                float h = msg.has(StringDecoder.decode("",74)) ? msg.get(StringDecoder.decode("",100)).getAsFloat() : 0f;
                                // Three health bands: above 14, above 7, else. Example: h = 10
                                // gives the middle band, and Math.round(10.4) prints 10.
                                String hl = h > 14 ? StringDecoder.decode("",25) : h > 7 ? StringDecoder.decode("",27) : StringDecoder.decode("",127);
                                String srcMine = msg.has(StringDecoder.decode("",31)) && !msg.get(StringDecoder.decode("",76)).isJsonNull()
                                        ? msg.get(StringDecoder.decode("",62)).getAsString() : "";
                                String srcDim = msg.has(StringDecoder.decode("",43))
                                        ? msg.get(StringDecoder.decode("",114)).getAsString() : "";
                                // A source mine name is preferred; the raw source dimension is
                                // shown only when no mine was sent.
                                String srcDisp = srcMine.isEmpty() ? srcDim : srcMine;
                                mc.field_1724.method_7353(class_2561.method_43470("" + dimKey + "" + from + " " + hl + "" + Math.round(h) + "" + srcDisp), false);
                                float vol = ConfigStore.getInstance().getPingSoundVolume();
                                // Volume is scaled to 70% and played at a high pitch; a volume of
                                // zero mutes it.
                                if(vol > 0) mc.field_1724.method_5783(class_3417.field_14622.comp_349(), vol * 0.7f, 1.8f);
                            });
                        });
                        // Auth may block, so it runs on its own thread with the player's name and
                        // the chosen dimension key.
                        new Thread(() -> PingClient.getInstance().startAuth(myName, dmDim)).start();
                    } else if(!wantReceive && PingClient.getInstance().isAuthConnected()) {
                        PingClient.getInstance().stopAuth();
                    }
                }
            }

            // Open screen
            while (screenKey.method_1436())
                if (client.field_1755 == null)
                    client.method_1507(new AldeLinScreen(null));

            // Ping enemy with cooldown
            while (pingKey.method_1436()) {
                // method_1436 consumes one queued press per call, so the loop drains every press;
                // presses while a screen is open, or without a world, are dropped rather than
                // kept.
                if(client.field_1755!=null)continue;
                if(client.field_1724==null||client.field_1687==null)continue;
                long now2=System.currentTimeMillis();
                if(now2-lastPingTime<PING_COOLDOWN){
                    // Remaining cooldown rounded up to whole seconds. Example: 600 ms after a
                    // ping, (2500 − 600 + 999) / 1000 = 2, so "2" is shown on the action bar.
                    long rem=(PING_COOLDOWN-(now2-lastPingTime)+999)/1000;
                    client.field_1724.method_7353(
                            class_2561.method_43470("" + rem + "")
                                    .method_27692(class_124.field_1080),
                            true);
                    continue;
                }
                // The cooldown starts only when tryPing reports success, so a miss can be retried
                // at once.
                if(tryPing(client)) lastPingTime=now2;
            }

            // Track pinged enemies + auto-cleanup
            HudOverlay.tick();
            // Tracked pings are only updated while a world is loaded; otherwise they wait until
            // the next tick with one.
            if(client.field_1724!=null&&client.field_1687!=null){
                long moveNow=System.currentTimeMillis();
                for(EnemyPing ep:EnemyPingTracker.getInstance()
                        .getActivePings()){
                    // Only live, entity-tracked pings are followed; dead ones are left to the
                    // tracker's own cleanup.
                    if(ep.entityTracked&&ep.alive){
                        class_1657 tgt=null;
                        // Matches by UUID among the players the client has loaded, so an enemy out
                        // of load range counts as missing.
                        for(class_1657 pp:
                                client.field_1687.method_18456())
                            if(pp.method_5667().equals(ep.entityId)){
                                tgt=pp;break;
                            }
                        // Missing target: the ping dies at its last rendered position, floored to
                        // a block, and a kill report goes to the team if a session exists.
                        if(tgt==null){
                            class_2338 lastPos=new class_2338(
                                    (int)Math.floor(ep.renderX),
                                    (int)Math.floor(ep.renderY),
                                    (int)Math.floor(ep.renderZ));
                            ep.markDead();
                            if(PingClient.getInstance()
                                    .hasSession())
                                PingClient.getInstance()
                                        .sendEnemyKill(
                                                ep.name,
                                                lastPos.method_10263(),
                                                lastPos.method_10264(),
                                                lastPos.method_10260());
                        } else {
                            boolean sighted=hasLineOfSight(
                                    client,tgt);
                            // Losing sight ends tracking just like disappearing, but the report
                            // uses the target's current block position.
                            if(!sighted){
                                class_2338 lastPos=
                                        tgt.method_24515();
                                ep.markDead();
                                if(PingClient.getInstance()
                                        .hasSession())
                                    PingClient.getInstance()
                                            .sendEnemyKill(
                                                    ep.name,
                                                    lastPos.method_10263(),
                                                    lastPos.method_10264(),
                                                    lastPos.method_10260());
                            } else {
                                // Visible target: the ping follows the exact position every tick,
                                // while team updates are limited to one per 500 ms per ping.
                                // Example: alerts at 0 ms and 500 ms, none at 250 ms.
                                ep.setTargetPosition(
                                        tgt.method_23317(),
                                        tgt.method_23318(),
                                        tgt.method_23321());
                                if(PingClient.getInstance()
                                        .hasSession())
                                    if(moveNow-ep.lastMoveUpdate
                                            >=MOVE_UPDATE_INTERVAL){
                                        ep.lastMoveUpdate=
                                                moveNow;
                                        PingClient.getInstance()
                                                .sendEnemyAlert(
                                                        ep.name,
                                                        tgt.method_31477(),
                                                        tgt.method_31478(),
                                                        tgt.method_31479());
                                    }
                            }
                        }
                    }
                }
            }

            // Hold V: waypoint vs sight
            boolean down=holdKey.method_1434();
            // Edge detection: a press stamps the start time once, and the release branch runs once
            // per hold.
            if(down&&!keyHeld){
                keyHeld=true;
                keyPressTime=System.currentTimeMillis();
            }
            else if(!down&&keyHeld){
                keyHeld=false;
                // A release before the configured hold time counts as a short press. The waypoint
                // is read first and then cleared, so it never outlives the hold.
                boolean shortPress=
                        System.currentTimeMillis()
                                -keyPressTime<ConfigStore.getInstance().getHoldTimeMs();
                class_2338 wp=MarkerStore.getInstance()
                        .getWaypoint();
                MarkerStore.getInstance().clearWaypoint();
                // Short press, or a hold that never found a block, announces the player's own
                // block position; a long hold announces the aimed waypoint.
                if(shortPress||wp==null) {
                    if(client.field_1724!=null)
                        announceTarget(client,
                                client.field_1724
                                        .method_24515());
                }
                else
                    announceTarget(client,wp);
            }
            // While the key is held with no screen open, the waypoint is cleared until the hold
            // time passes and then follows the looked-at block every tick, so a short press leaves
            // none behind.
            if(keyHeld
                    &&client.field_1724!=null
                    &&client.field_1687!=null
                    &&client.field_1755==null){
                if(System.currentTimeMillis()
                        -keyPressTime
                        >=ConfigStore.getInstance().getHoldTimeMs())
                    MarkerStore.getInstance()
                            .setWaypoint(
                                    findLookedBlock(client));
                else
                    MarkerStore.getInstance()
                            .clearWaypoint();
            }
        });

        // Commands
        ClientCommandRegistrationCallback.EVENT
                .register((dispatcher,reg)->dispatcher.register(
                        ClientCommandManager.literal(StringDecoder.decode("",99))
                                .then(ClientCommandManager.literal(StringDecoder.decode("",110))
                                        .then(ClientCommandManager.literal(StringDecoder.decode("",106))
                                                .then(ClientCommandManager.argument(StringDecoder.decode("",38),
                                                                StringArgumentType.word())
                                                        .then(ClientCommandManager.argument(StringDecoder.decode("",121),
                                                                        IntegerArgumentType.integer())
                                                                .then(ClientCommandManager.argument(StringDecoder.decode("",43),
                                                                                IntegerArgumentType.integer())
                                                                        .executes(ctx->{
                                                                            // The argument names read here are separate decoded
                                                                            // strings from those used to declare the arguments,
                                                                            // and must decode to the same names for the lookups
                                                                            // to work.
                                                                            String nm=StringArgumentType.getString(ctx,StringDecoder.decode("",30));
                                                                            int x1=IntegerArgumentType.getInteger(ctx,StringDecoder.decode("",79)),z1=IntegerArgumentType.getInteger(ctx,StringDecoder.decode("",24));
                                                                            // Stores the mine's x and z under the given name,
                                                                            // then echoes them back in green.
                                                                            MineRegistry.getInstance().updateMine(nm,x1,z1);
                                                                            ctx.getSource().sendFeedback(class_2561.method_43470("" + nm + ""+ x1 +""+ z1).method_27692(class_124.field_1060));
                                                                            return 1;
                                                                        })))))
                                        .then(ClientCommandManager.literal(StringDecoder.decode("",54))
                                                .executes(ctx->{
                                                    ctx.getSource().sendFeedback(class_2561.method_43470(StringDecoder.decode("",75)).method_27692(class_124.field_1054));
                                                    // Lists each visible mine with its display name,
                                                    // planet and dimension, one feedback line per mine.
                                                    for(ColorRule r:MineRegistry.getInstance().getVisibleMines()){ctx.getSource().sendFeedback(class_2561.method_43470("  "+r.getDisplayName()+""+r.planet+""+r.dimension).method_27692(class_124.field_1068));}
                                                    return 1;
                                                })))));

        // Detect server switch messages
        ClientReceiveMessageEvents.GAME.register(
                (message,overlay)->{
                    // Action-bar overlay messages are ignored; only regular game chat can signal a
                    // server switch.
                    if(overlay)return;
                    String txt=message
                            .getString().toLowerCase();
                    // Each switch needs two substrings in the lowercased message. Only
                    // pendingServer is set here; the tick handler applies it.
                    if(txt.contains(StringDecoder.decode("",56))&&txt.contains(StringDecoder.decode("",16)))pendingServer=StringDecoder.decode("",27);
                    else if(txt.contains(StringDecoder.decode("",93))&&txt.contains(StringDecoder.decode("",101)))pendingServer=StringDecoder.decode("",9);
                });

        // Logged once, after the commands and chat listener are registered.
        AldeLin.LOGGER.info(StringDecoder.decode("",35));

        // HUD drawing is handed to PingRenderer2 each frame with the frame's draw context and tick
        // counter.
        HudRenderCallback.EVENT.register(
                (drawContext,tickCounter)->
                        PingRenderer2.renderHud(drawContext,tickCounter));
    }

    /**
     * Runs on its own thread, started once from the tick handler. It fetches a JSON version
     * document, compares it with the local version and posts a chat notice back to the client
     * thread.
     */
    private void checkVersion(class_310 client) {
        try {
            // Both the connection and the whole request are capped at 5 s so a slow host cannot
            // hold the thread.
            HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
            HttpResponse<String> resp = http.send(
                    HttpRequest.newBuilder().uri(URI.create(StringDecoder.decode("",117))).timeout(Duration.ofSeconds(5)).GET().build(),
                    HttpResponse.BodyHandlers.ofString());
            // Any non-200 reply ends the check silently, with no chat message.
            if (resp.statusCode() != 200) return;
            com.google.gson.JsonObject json = new com.google.gson.Gson().fromJson(resp.body(), com.google.gson.JsonObject.class);
            if (json == null || !json.has(StringDecoder.decode("",65))) return;
            String remoteVer = json.get(StringDecoder.decode("",102)).getAsString();
            // The same regex removal is applied to both sides, so only the remaining characters
            // are compared for equality.
            String cleanRemote = remoteVer.replaceAll(StringDecoder.decode("",20), "");
            String cleanLocal = StringDecoder.decode("",53).replaceAll(StringDecoder.decode("",69), "");
            // A note that is missing or JSON null falls back to a decoded default; otherwise it is
            // trimmed and later used as both link text and link target.
            String note = json.has(StringDecoder.decode("",13)) && !json.get(StringDecoder.decode("",22)).isJsonNull()
                    ? json.get(StringDecoder.decode("",93)).getAsString().trim() : StringDecoder.decode("",101);
            boolean upToDate = cleanRemote.equals(cleanLocal);
            if (!upToDate) {
                AldeLin.LOGGER.info(StringDecoder.decode("",11),
                        StringDecoder.decode("",104), cleanRemote, remoteVer);
            }
            // Chat must be touched on the client thread, and the player may have left while the
            // request ran, so it is checked again there.
            client.execute(() -> {
                if (client.field_1724 == null) return;
                if (upToDate) {
                    client.field_1724.method_7353(class_2561.method_43470(StringDecoder.decode("",57)), false);
                } else {
                    class_5250 msg = class_2561.method_43470(StringDecoder.decode("",7));
                    class_5250 link = class_2561.method_43470("" + note);
                    // The note becomes clickable only when URI.create accepts it; otherwise the
                    // text stays plain and the error is swallowed.
                    try { link.method_10862(class_2583.field_24360.method_10958(new class_2558.class_10608(URI.create(note)))); } catch (Exception ignored) {}
                    client.field_1724.method_7353(msg.method_10852(link), false);
                }
            });
        } catch (Exception ex) {
            // Network or parse failures are logged at debug level only, so an unreachable host
            // never reaches chat.
            AldeLin.LOGGER.debug(StringDecoder.decode("",39), ex.getMessage());
        }
    }

    // ── Line of Sight ──────────────────────────────────────────────────────────
    private static boolean hasLineOfSight(class_310 mc, class_1657 target) {
        // Casts two block rays from the local player's eyes, one to the target's eyes and one to
        // mid-body; either ray arriving unblocked counts as visible.
        class_243 origin = mc.field_1724.method_33571();
        class_243 eyePos = target.method_33571();
        // Chest point is the entity's feet plus half its height, catching targets whose heads are
        // hidden behind a ledge.
        class_243 chestPos = new class_243(target.method_23317(), target.method_23318() + target.method_17682() * 0.5, target.method_23321());
        class_3965 eyeHit = mc.field_1687.method_17742(new class_3959(
                origin, eyePos, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, mc.field_1724));
        // A miss result means the ray reached the end point without striking a block.
        if (eyeHit.method_17783() == class_239.class_240.field_1333) return true;
        class_3965 chestHit = mc.field_1687.method_17742(new class_3959(
                origin, chestPos, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, mc.field_1724));
        return chestHit.method_17783() == class_239.class_240.field_1333;
    }

    // ── Find looked-at player outside the team ────────────────────────────────
    private static class_1657 findEnemyTarget(
            class_310 mc, java.util.List<String> teamMates) {
        // Two passes. First, a 100-block ray from the eyes against each player's box grown by 0.3,
        // keeping the nearest visible hit. If none hits, the player inside a 5° cone around the
        // look direction with the best alignment is taken instead.
        class_243 eye=mc.field_1724.method_33571();
        class_243 look=mc.field_1724.method_5828(1.0f);
        class_243 end=eye.method_1019(look.method_1021(100));
        class_1657 closest=null;
        double closestDist=Double.MAX_VALUE;
        for(class_1657 p:mc.field_1687.method_18456()){
            if(p==mc.field_1724)continue;
            // Teammates are skipped by display name, so only names listed by PingClient are
            // excluded.
            if(teamMates.contains(p.method_5477().getString()))continue;
            Optional<class_243> hit=p.method_5829()
                    .method_1014(0.3).method_992(eye,end);
            if(hit.isPresent()){
                // Squared distance is enough for comparing which hit is nearer.
                double d=eye.method_1025(hit.get());
                if(d<closestDist&&hasLineOfSight(mc,p)){
                    closestDist=d;closest=p;
                }
            }
        }
        if(closest!=null)return closest;
        // cos 5° ≈ 0.9962; a normalised direction whose dot product with the look vector beats it
        // lies within 5° of the crosshair, and a larger dot means closer to centre.
        double baseCone=Math.cos(Math.toRadians(5.0));
        double bestDot=baseCone;
        for(class_1657 p:mc.field_1687.method_18456()){
            if(p==mc.field_1724)continue;
            if(teamMates.contains(p.method_5477().getString()))continue;
            class_243 toEnemy=p.method_33571()
                    .method_1020(eye).method_1029();
            double dot=toEnemy.method_1026(look);
            if(dot>bestDot&&hasLineOfSight(mc,p)){
                bestDot=dot;closest=p;
            }
        }
        // Returns null when neither pass finds a visible non-teammate.
        return closest;
    }

    // ─── tryPing ───────────────────────────────────────────────────────────────
    private boolean tryPing(class_310 mc) {
        // Without a server entry (singleplayer) a red action-bar message is shown and nothing is
        // pinged.
        if(mc.method_1558()==null){mc.field_1724.method_7353(class_2561.method_43470(StringDecoder.decode("",122)).method_27692(class_124.field_1061),true);return false;}
        // Current session members' names form the exclusion list for target search.
        java.util.List<String> teamMates=PingClient.getInstance().getMembers().stream().map(m->m.name).collect(java.util.stream.Collectors.toList());
        class_1657 target=findEnemyTarget(mc,teamMates);
        if(target==null){mc.field_1724.method_7353(class_2561.method_43470(StringDecoder.decode("",116)).method_27692(class_124.field_1061),true);return false;}
        class_2338 pos=target.method_24515();
        // The ping is registered locally first, so the enemy is tracked even when no session
        // exists to share it.
        EnemyPing ep=new EnemyPing(target.method_5667(),target.method_5477().getString(),pos);
        EnemyPingTracker.getInstance().addPing(ep);

        float myHp=mc.field_1724.method_6032(),myMaxHp=mc.field_1724.method_6063();
        // Health fraction with a guard against zero max health (treated as full). Example: 8 of 20
        // is 0.4, which falls in the middle band between 0.2 and 0.5.
        float myPct=(myMaxHp>0)?myHp/myMaxHp:1f;
        String myHL=myPct>0.5f?StringDecoder.decode("",28):myPct>0.2f?StringDecoder.decode("",11):StringDecoder.decode("",4);

        class_1657 me=mc.field_1724;
        String mName=me.method_5477().getString(),eName=target.method_5477().getString();
        class_2338 myPos=me.method_24515();
        // Own block coordinates joined into one string for the alert and the chat line.
        String myCoords=myPos.method_10263()+""+myPos.method_10264()+""+myPos.method_10260();
        String myDimRaw=mc.field_1687.method_27983().method_29177().toString();
        // Location label: a known dimension name if one matches; otherwise the nearest
        // default-group mine or the nearest mine by x/z, with a decoded fallback or the stripped
        // dimension id when no mine is found.
        String cleanMine=dimensionName(myDimRaw);String myDim;
        if(cleanMine!=null)myDim=cleanMine;
        else if(myDimRaw.toLowerCase().contains(StringDecoder.decode("",119))){ColorRule dm=MineRegistry.getInstance().findNearestDefaultGroupMine(myPos.method_10263(),myPos.method_10260());myDim=dm!=null?dm.label:StringDecoder.decode("",88);}
        else{ColorRule mine=MineRegistry.getInstance().findNearestMine(myPos.method_10263(),myPos.method_10260());myDim=mine!=null?mine.label:stripNamespace(myDimRaw);}

        // The alert goes out only with an active session; the sound and chat line below still play
        // locally.
        if(PingClient.getInstance().hasSession())
            PingClient.getInstance().sendPingAlert(mName,myHp,myHL,eName,myDim,myCoords,pos.method_10263(),pos.method_10264(),pos.method_10260());

        float vol=ConfigStore.getInstance().getPingSoundVolume();
        if(vol>0)mc.field_1724.method_5783(class_3417.field_14793.comp_349(),vol,2.0f);

        ConfigStore cfg=ConfigStore.getInstance();
        // Bold code and colour name come from the chat settings, and the location gets its own
        // colour code.
        String boldCode=cfg.isChatCoordBold()?StringDecoder.decode("",55):"";
        String myDimF=locationColorCode(myDim);
        String colorLbl=nearestColorName(cfg.getChatCoordColor());
        mc.field_1724.method_7353(class_2561.method_43470(""+mName+" "+myHL+""+Math.round(myHp)+""+eName+""+myDimF+myDim+" "+colorLbl+boldCode+""+myCoords+""),false);
        return true;
    }

    /**
     * Shares a position (own spot or a held waypoint) as a sighting. It needs a world, a server
     * entry and an active session, and shows a red action-bar message when the server or session
     * is missing.
     */
    private void announceTarget(class_310 mc,class_2338 pos){
        if(mc.field_1724==null||mc.field_1687==null)return;
        if(mc.method_1558()==null){mc.field_1724.method_7353(class_2561.method_43470(StringDecoder.decode("",25)).method_27692(class_124.field_1061),true);return;}
        if(!PingClient.getInstance().hasSession()){mc.field_1724.method_7353(class_2561.method_43470(StringDecoder.decode("",84)).method_27692(class_124.field_1061),true);return;}
        // Planet is the stripped id of the current dimension and does not depend on pos.
        String planet=stripNamespace(mc.field_1687.method_27983().method_29177().toString());
        String dir=compassDirection(mc.field_1724.method_36454());
        float hp=mc.field_1724.method_6032();
        // Mine colour starts at gray 0xAAAAAA and stays gray when no location resolves.
        String location=null;int mineColor=0xAAAAAA;
        String dimRaw=mc.field_1687.method_27983().method_29177().toString();
        String cleanMine=dimensionName(dimRaw);
        // For a named dimension the colour comes from its chat colour code; for mines it is taken
        // from the mine's own rule. Mine lookups use the announced position, not the player's.
        if(cleanMine!=null){location=cleanMine;mineColor=colorFromCode(locationColorCode(cleanMine));}
        else if(dimRaw.toLowerCase().contains(StringDecoder.decode("",21))){ColorRule dm=MineRegistry.getInstance().findNearestDefaultGroupMine(pos.method_10263(),pos.method_10260());if(dm!=null){location=dm.label.trim();mineColor=dm.color;}}
        else{ColorRule mine=MineRegistry.getInstance().findNearestMine(pos.method_10263(),pos.method_10260());if(mine!=null){location=mine.label.trim();mineColor=mine.color;}}
        // Each announcement gets a fresh random UUID, so repeated announcements become separate
        // markers.
        Ping ping=new Ping(UUID.randomUUID(),mc.field_1724.method_5477().getString(),pos,hp,dir,planet,Ping.Kind.DEFAULT,location,mineColor);
        MarkerStore.getInstance().addSighting(ping);
        float vol=ConfigStore.getInstance().getPingSoundVolume();
        if(vol>0)mc.field_1724.method_5783(class_3417.field_14622.comp_349(),vol*1.2f,1.8f);
        // Sent without a further session check, relying on the hasSession guard above.
        PingClient.getInstance().sendPlayerStatus(pos.method_10263(),pos.method_10264(),pos.method_10260(),planet,hp,dir,location);

        String loc=(location!=null)?location:"";
        String coords=pos.method_10263()+""+pos.method_10264()+""+pos.method_10260();
        String myName=mc.field_1724.method_5477().getString();
        String hpLabel=healthLabel(hp);
        // Colour and text fall back to the planet name when no mine location was found.
        String dimFmt=locationColorCode(loc.isEmpty()?planet:loc);
        String hpStr=hpLabel+""+Math.round(hp);
        String posStr=loc.isEmpty()?(dimFmt+planet):(dimFmt+loc);
        ConfigStore cfg=ConfigStore.getInstance();
        String boldCode=cfg.isChatCoordBold()?StringDecoder.decode("",31):"";
        // Add color info to chat coord message
        String colorLbl=nearestColorName(cfg.getChatCoordColor());
        String chatCoordLine=colorLbl+boldCode+""+coords+"";
        mc.field_1724.method_7353(class_2561.method_43470(""+hpLabel+myName+" "+hpStr+""+posStr+" "+chatCoordLine),false);
    }

    /**
     * Looks up to 166 blocks along the view ray. A block hit returns that block; otherwise it
     * returns the block at half range, 83 blocks ahead, so a hold in open sky still gives a
     * waypoint.
     */
    private class_2338 findLookedBlock(class_310 mc){
        class_243 eye=mc.field_1724.method_33571();
        class_243 look=mc.field_1724.method_5828(1.0f);
        class_243 end=eye.method_1019(look.method_1021(166));
        class_239 hit=mc.field_1687.method_17742(new class_3959(eye,end,class_3959.class_3960.field_17559,class_3959.class_242.field_1348,mc.field_1724));
        if(hit.method_17783()==class_239.class_240.field_1332)return ((class_3965)hit).method_17777();
        class_243 fallback=eye.method_1019(look.method_1021(83));
        return new class_2338((int)Math.floor(fallback.field_1352),(int)Math.floor(fallback.field_1351),(int)Math.floor(fallback.field_1350));
    }

    /**
     * Maps an RGB int to the nearest of 16 reference colours by squared RGB distance, with the
     * earlier entry winning ties. Example: 0xFF8000 (255,128,0) is 42² = 1764 from (255,170,0),
     * the closest, giving index 6.
     */
    private static String nearestColorName(int color) {
        // Only the low 24 bits are read; alpha or other high bits are ignored.
        int r=(color>>16)&0xFF,g=(color>>8)&0xFF,b=color&0xFF;
        int[][] refs = {
                {0,0,0},{0,0,170},{0,170,0},{0,170,170},{170,0,0},{170,0,170},{255,170,0},{170,170,170},
                {85,85,85},{85,85,255},{85,255,85},{85,255,255},{255,85,85},{255,85,255},{255,255,85},{255,255,255}
        };
        // Names are matched to refs by index, so both arrays must keep the same order and length
        // of 16.
        String[] names = {
                StringDecoder.decode("",18),StringDecoder.decode("",70),StringDecoder.decode("",125),
                StringDecoder.decode("",112),StringDecoder.decode("",96),StringDecoder.decode("",93),
                StringDecoder.decode("",30),StringDecoder.decode("",95),StringDecoder.decode("",98),
                StringDecoder.decode("",52),StringDecoder.decode("",59),StringDecoder.decode("",101),
                StringDecoder.decode("",45),StringDecoder.decode("",72),StringDecoder.decode("",73),
                StringDecoder.decode("",68)
        };
        int bestIdx=0;double bestDist=Double.MAX_VALUE;
        for(int i=0;i<refs.length;i++){
            double d=Math.pow(r-refs[i][0],2)+Math.pow(g-refs[i][1],2)+Math.pow(b-refs[i][2],2);
            if(d<bestDist){bestDist=d;bestIdx=i;}
        }
        return names[bestIdx];
    }

    private static String healthLabel(float health){
        // Bands use raw health points: above 14, above 7, else. Example: exactly 14 gives the
        // middle label.
        return health>14?StringDecoder.decode("",17):(health>7?StringDecoder.decode("",62):StringDecoder.decode("",115));
    }

    private static int colorFromCode(String code){
        // Reads the second character of a two-character colour code such as "§c"; null, shorter
        // codes and unknown characters give gray 0xAAAAAA. Only lowercase a–f match, so "§C" also
        // gives gray.
        if(code==null||code.length()<2)return 0xAAAAAA;
        return switch(code.charAt(1)){
            case '0'->0x000000;case '1'->0x0000AA;case '2'->0x00AA00;
            case '3'->0x00AAAA;case '4'->0xAA0000;case '5'->0xAA00AA;
            case '6'->0xFFAA00;case '7'->0xAAAAAA;case '8'->0x555555;
            case '9'->0x5555FF;case 'a'->0x55FF55;case 'b'->0x55FFFF;
            case 'c'->0xFF5555;case 'd'->0xFF55FF;case 'e'->0xFFFF55;
            case 'f'->0xFFFFFF;default->0xAAAAAA;
        };
    }

    /**
     * Picks a chat colour code for a location name. Empty input gets a fixed default, a name the
     * config knows gets its configured colour, and otherwise substring rules on the lowercased
     * name are tried in order, with the first match winning and a final default.
     */
    private static String locationColorCode(String mine){
        if(mine==null||mine.isEmpty())return StringDecoder.decode("",121);
        String n=PingConfig.findColorForName(mine);if(n!=null)return n;
        String lc=mine.toLowerCase();
        // A name with this prefix is settled inside this block and never reaches the general rules
        // below.
        if(lc.startsWith(StringDecoder.decode("",116))){
            if(lc.contains(StringDecoder.decode("",115)))return StringDecoder.decode("",109);
            else if(lc.contains(StringDecoder.decode("",30)))return StringDecoder.decode("",100);
            return StringDecoder.decode("",68);
        }
        if(lc.contains(StringDecoder.decode("",66))||lc.contains(StringDecoder.decode("",119))||lc.contains(StringDecoder.decode("",54))||lc.contains(StringDecoder.decode("",31))||lc.contains(StringDecoder.decode("",34)))return StringDecoder.decode("",105);
        if(lc.contains(StringDecoder.decode("",75))||lc.contains(StringDecoder.decode("",77)))return StringDecoder.decode("",16);
        if(lc.contains(StringDecoder.decode("",80))||lc.contains(StringDecoder.decode("",89))||lc.contains(StringDecoder.decode("",87))||lc.contains(StringDecoder.decode("",91)))return StringDecoder.decode("",53);
        if(lc.contains(StringDecoder.decode("",53)))return StringDecoder.decode("",3);
        if(lc.contains(StringDecoder.decode("",79)))return StringDecoder.decode("",91);
        if(lc.contains(StringDecoder.decode("",37)))return StringDecoder.decode("",44);
        if(lc.contains(StringDecoder.decode("",82)))return StringDecoder.decode("",27);
        if(lc.contains(StringDecoder.decode("",70)))return StringDecoder.decode("",121);
        if(lc.contains(StringDecoder.decode("",60)))return StringDecoder.decode("",92);
        if(lc.contains(StringDecoder.decode("",61)))return StringDecoder.decode("",112);
        if(lc.contains(StringDecoder.decode("",23)))return StringDecoder.decode("",123);
        if(lc.contains(StringDecoder.decode("",49)))return StringDecoder.decode("",56);
        if(lc.contains(StringDecoder.decode("",80)))return StringDecoder.decode("",59);
        if(lc.contains(StringDecoder.decode("",84)))return StringDecoder.decode("",3);
        if(lc.contains(StringDecoder.decode("",49))||lc.contains(StringDecoder.decode("",86))||lc.contains(StringDecoder.decode("",34)))return StringDecoder.decode("",42);
        if(lc.contains(StringDecoder.decode("",14))||lc.contains(StringDecoder.decode("",79))||lc.contains(StringDecoder.decode("",85)))return StringDecoder.decode("",92);
        return StringDecoder.decode("",10);
    }

    /**
     * Turns a raw dimension id into a display name. A regex removal and lowercasing come first,
     * then the config lookup, then substring rules in order with the first match winning. null
     * means unknown, which makes callers fall back to mine lookups.
     */
    private static String dimensionName(String dim){
        String c=dim.replaceAll(StringDecoder.decode("",118),"").toLowerCase();
        String name=PingConfig.findNameForDimension(c);
        if(name!=null)return name;
        if(c.contains(StringDecoder.decode("",49)))     return StringDecoder.decode("",81);
        if(c.contains(StringDecoder.decode("",32)))  return StringDecoder.decode("",104);
        if(c.contains(StringDecoder.decode("",35)))return StringDecoder.decode("",36);
        if(c.contains(StringDecoder.decode("",74)))return StringDecoder.decode("",20);
        if(c.contains(StringDecoder.decode("",19)))   return StringDecoder.decode("",89);
        if(c.contains(StringDecoder.decode("",9))) return StringDecoder.decode("",37);
        if(c.contains(StringDecoder.decode("",12)))   return StringDecoder.decode("",12);
        if(c.contains(StringDecoder.decode("",101)))  return StringDecoder.decode("",120);
        if(c.contains(StringDecoder.decode("",11)))   return StringDecoder.decode("",48);
        if(c.contains(StringDecoder.decode("",51)))    return StringDecoder.decode("",8);
        if(c.contains(StringDecoder.decode("",78)))    return StringDecoder.decode("",22);
        if(c.contains(StringDecoder.decode("",98)))      return StringDecoder.decode("",116);
        if(c.contains(StringDecoder.decode("",36)))      return StringDecoder.decode("",73);
        if(c.contains(StringDecoder.decode("",57)))      return StringDecoder.decode("",11);
        if(c.contains(StringDecoder.decode("",122)))         return StringDecoder.decode("",67);
        if(c.contains(StringDecoder.decode("",19)))       return StringDecoder.decode("",11);
        if(c.contains(StringDecoder.decode("",69)))       return StringDecoder.decode("",53);
        if(c.contains(StringDecoder.decode("",6)))    return StringDecoder.decode("",97);
        if(c.contains(StringDecoder.decode("",81)))    return StringDecoder.decode("",11);
        if(c.contains(StringDecoder.decode("",60)))    return StringDecoder.decode("",104);
        if(c.contains(StringDecoder.decode("",3)))     return StringDecoder.decode("",108);
        if(c.contains(StringDecoder.decode("",115)))     return StringDecoder.decode("",40);
        if(c.contains(StringDecoder.decode("",18)))       return StringDecoder.decode("",27);
        return null;
    }

    /**
     * Gives a short planet name. Three special cases return fixed names; otherwise, when the raw
     * id contains the decoded marker, the text after the first ':' is returned, and anything else
     * is returned unchanged.
     */
    private static String stripNamespace(String raw){
        if(raw.contains(StringDecoder.decode("",19))) return StringDecoder.decode("",20);
        if(raw.contains(StringDecoder.decode("",10)))   return StringDecoder.decode("",38);
        if(raw.contains(StringDecoder.decode("",44)))     return StringDecoder.decode("",102);
        // Without a ':' indexOf gives −1, so substring(0) returns the whole id.
        if(raw.contains(StringDecoder.decode("",3)))  return raw.substring(raw.indexOf(':')+1);
        return raw;
    }

    /**
     * Splits yaw into eight 45° sectors centred on multiples of 45°, with the first wrapping
     * across 0°.
     */
    private static String compassDirection(float yaw){
        // Folds any yaw, including negatives and values past 360, into [0, 360). Example: −90
        // gives ((−90 % 360) + 360) % 360 = 270, which lands in the sector ending below 292.5.
        yaw=((yaw%360)+360)%360;
        if(yaw>=337.5||yaw<22.5)return StringDecoder.decode("",71);
        if(yaw<67.5)return StringDecoder.decode("",25);
        if(yaw<112.5)return StringDecoder.decode("",21);
        if(yaw<157.5)return StringDecoder.decode("",12);
        if(yaw<202.5)return StringDecoder.decode("",46);
        if(yaw<247.5)return StringDecoder.decode("",122);
        if(yaw<292.5)return StringDecoder.decode("",56);
        return StringDecoder.decode("",82);
    }
}
