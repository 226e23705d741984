/*
 * Exercises the Crates plugin through the text-driven Server, checking printed output, listed
 * inventories and the config.yml written under a temporary folder. Each test starts from the same
 * world: a chest at 0 64 0 and op alice and plain bob, both looking at it. The plugin's random
 * source is fixed to the roll field, so a test picks a prize by setting roll before a right-click.
 * The assertions cover saving and refusing crates, giving keys, the /crabug toggle, the preview,
 * opening with and without a key, and the nouse node.
 */
package me.galrorex.Crates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;
    private Main plugin;
    private int roll;

    @Before
    public void start() throws Exception {
        // debug is static, so it is set to false before each test rather than carried over from
        // the one before.
        Main.debug = false;
        server = new Server(folder.getRoot(), new PrintStream(output, true, "UTF-8"));
        plugin = (Main) server.load(new File("target/classes"));
        // nextInt returns roll whatever the bound, so each test chooses the prize by the value it
        // sets.
        plugin.r = new Random() {
            @Override
            public int nextInt(int bound) {
                return roll;
            }
        };
        // alice joins as op at 2 64 0 and bob as a plain player at 0 64 3; both look at the chest
        // so setcrate and clicks aim at it.
        run("chest 0 64 0", "join alice 2 64 0 op", "join bob 0 64 3", "alice look 0 64 0", "bob look 0 64 0");
    }

    private String run(String... lines) {
        // Clearing first means the returned text holds only what these lines printed.
        output.reset();
        for (String line : lines)
            server.step(line);
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    private Path config() {
        return folder.getRoot().toPath().resolve("plugins/Crates/config.yml");
    }

    private String configText() throws Exception {
        return new String(Files.readAllBytes(config()), StandardCharsets.UTF_8);
    }

    @Test
    public void enableWritesTheDefaultConfig() throws Exception {
        // Nothing but enabling has run, so finding to_player: shows the default file was written
        // on enable.
        assertTrue(configText().contains("to_player:"));
    }

    @Test
    public void setcrateSavesTheChestAndKeepsAnExistingCrate() throws Exception {
        assertTrue(run("alice /setcrate Vote").contains("[to alice] §bCrate saved!"));
        assertTrue(configText().contains("0X64Y0Z: Vote"));
        // Saving the crate also writes the default prizes, among them a custom entry with a 20%
        // chance that runs givekey for exampleuser under the title &bCrate Key.
        assertTrue(configText().contains("- custom:20% command:givekey @p exampleuser title:&bCrate Key"));
        // Only the in-memory config changes; seeing name: Gold Key in the file after the next
        // setcrate shows the loaded config is saved as it is, with the Vote crate kept.
        plugin.getConfig().set("crate.Vote.name", "Gold Key");
        run("chest 5 64 0", "alice look 5 64 0", "alice /setcrate Vote");
        assertTrue(configText().contains("5X64Y0Z: Vote"));
        assertTrue(configText().contains("name: Gold Key"));
    }

    @Test
    public void setcrateRefusals() {
        assertTrue(run("console /setcrate Vote").contains("You have to be a player"));
        assertTrue(run("bob /setcrate Vote").contains("You do not have permission"));
        assertTrue(run("bob perm crates.setcrate", "bob /setcrate Vote").contains("Crate saved!"));
        // Nothing stands at 1 64 0, so the targeted block is air, not a chest.
        assertTrue(run("alice look 1 64 0", "alice /setcrate Vote").contains("You have to be looking at a chest"));
        assertTrue(run("alice look 0 64 0", "alice /setcrate").contains("Usage: /setcrate"));
    }

    @Test
    public void givekeyGivesTheNamedKey() {
        run("alice /setcrate Vote");
        assertTrue(run("console /givekey bob Vote", "bob inv").contains("slot 0: 1 TRIPWIRE_HOOK:0 \"Vote Key\" lore [Vote Crate Key]"));
        // Without a crate name the command answers with its usage.
        assertTrue(run("console /givekey bob").contains("Usage: /givekey"));
        assertTrue(run("console /givekey carol Vote").contains("[to console] §cPlayer not found"));
        assertTrue(run("console /givekey bob Nope").contains("[to console] §cCrate not found"));
    }

    @Test
    public void crabugTogglesForOpsAndExampleuser() {
        assertTrue(run("bob /crabug").contains("You do not have permission"));
        // exampleuser is not op yet may toggle debug; bob may not.
        assertTrue(run("join exampleuser 9 64 9", "exampleuser /crabug").contains("[broadcast] Debug: true"));
        assertTrue(run("alice /crabug").contains("[broadcast] Debug: false"));
    }

    @Test
    public void leftClickShowsThePreview() {
        run("alice /setcrate Vote");
        String shown = run("bob left");
        assertTrue(shown.contains("bob sees §4Vote §4Crate\n"));
        assertTrue(shown.contains("slot 0: 10 STONE:0 \"Example Stone\" lore [, §bDrop Chance: 40%] {DAMAGE_ALL=1}"));
        // The custom prize shows as paper, and its chance is printed as 20 with no % sign, unlike
        // the stone's 40%.
        assertTrue(shown.contains("slot 3: 1 PAPER:0 \"§bCrate Key\" lore [, §bDrop Chance: 20]"));
        assertTrue(shown.contains("PlayerInteractEvent cancelled"));
    }

    @Test
    public void rightClickWithTheKeyGivesThePrizeOfTheFileOnDisk() throws Exception {
        run("alice /setcrate Vote", "console /givekey bob Vote", "console /givekey bob Vote");
        // The file is rewritten after setup; the renamed prize coming out shows a right-click
        // reads prizes from the file on disk.
        Files.write(config(), configText().replace("Example_Diamonds", "Shiny_Diamonds").getBytes(StandardCharsets.UTF_8));
        roll = 70;
        String shown = run("bob right", "bob inv");
        assertTrue(shown.contains("[broadcast] §6bob §ehas opened a §6Vote §ecrate!"));
        assertTrue(shown.contains("[to bob] §aYou opened the Vote crate."));
        // Of the two keys one is used, so slot 0 still holds one and the diamonds go to slot 1.
        assertTrue(shown.contains("slot 0: 1 TRIPWIRE_HOOK"));
        assertTrue(shown.contains("slot 1: 5 DIAMOND_BLOCK:0 \"§rShiny Diamonds\""));
    }

    @Test
    public void customPrizeRunsItsCommandAsTheConsoleAndUsesTheKey() {
        // The crate named exampleuser is set at 5 64 0 so the custom prize's givekey for
        // exampleuser finds a crate; alice then looks back at 0 64 0 to set Vote.
        run("chest 5 64 0", "alice look 5 64 0", "alice /setcrate exampleuser", "alice look 0 64 0", "alice /setcrate Vote");
        run("console /givekey bob Vote");
        // 99 picks the custom entry, the last of the chance ranges.
        roll = 99;
        assertTrue(run("bob right").contains("[to console] §bGiven key!"));
        String carried = run("bob inv");
        assertTrue(carried.contains("1 TRIPWIRE_HOOK:0 \"exampleuser Key\" lore [exampleuser Crate Key]"));
        // The Vote key is spent even though the prize is a command.
        assertFalse(carried.contains("Vote Crate Key"));
    }

    @Test
    public void nousePermissionBlocksOnlyPlayersWhoAreNotOps() {
        // Both hold a Vote key and then get the nouse node; alice is op, bob is not.
        run("alice /setcrate Vote", "console /givekey bob Vote", "console /givekey alice Vote");
        run("bob perm crates.nouse.Vote", "alice perm crates.nouse.Vote");
        assertTrue(run("bob right").contains("[to bob] §cYou do not have permission to use this command."));
        assertTrue(run("alice right").contains("[to alice] §aYou opened the Vote crate."));
    }

    @Test
    public void rightClickWithoutTheKeyIsRefused() {
        run("alice /setcrate Vote");
        // Only the refusal message is checked here; no push or damage protection is asserted.
        assertTrue(run("bob right").contains("[to bob] §cYou need a Vote key to open this!"));
    }

    @Test
    public void clickInThePreviewIsCancelledAndDenied() {
        run("alice /setcrate Vote", "bob left");
        // An exact match: the click produces nothing but the event line, cancelled and denied.
        assertEquals("InventoryClickEvent cancelled, result DENY\n", run("bob click 0"));
    }
}
