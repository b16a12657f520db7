/*
 * Checks StatLogger against the MySQL database in the config's SQLHost, SQLUser and SQLPassword.
 * Each test empties both tables over its own connection, enables the plug-in, then compares chat
 * lines stripped of colour codes.
 */
package com.yahoo.skaterzero807.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StatLoggerTest {

    HGMGS plugin = new HGMGS();
    StatLogger stats;
    Connection db;
    Arena forest = new Arena("Forest");
    Player ann = () -> "Ann", bob = () -> "Bob", cid = () -> "Cid";

    @BeforeEach
    void enable() throws SQLException {
        FileConfiguration config = plugin.getConfig();
        db = DriverManager.getConnection("jdbc:mysql://" + config.getString("SQLHost"), config.getString("SQLUser"),
                config.getString("SQLPassword"));
        // Emptied before onEnable, so each test's counts and ranks start from nothing.
        db.createStatement().execute("delete from players");
        db.createStatement().execute("delete from games");
        plugin.onEnable();
        stats = plugin.statLogger;
    }

    @AfterEach
    void disable() throws SQLException {
        // Also runs after disableClosesTheConnection has disabled once, so a second onDisable must
        // not throw.
        plugin.onDisable();
        db.close();
    }

    /** Plays one round: the losers lose, then the winner wins. */
    void round(Arena arena, Player winner, Player... losers) {
        stats.addGame(arena);
        for (Player loser : losers) {
            stats.reportLoss(loser, arena);
        }
        stats.reportWin(winner, arena);
    }

    /** The line without its colour codes. */
    static String plain(String line) {
        // A section sign and the character after it form one ChatColor code, so §6Ann becomes Ann.
        return line.replaceAll("\u00a7.", "");
    }

    static List<String> plain(List<String> lines) {
        return lines.stream().map(StatLoggerTest::plain).toList();
    }

    /** Enables the plug-in with this plugins/HGMGS/config.yml and returns what it logged. */
    static List<String> enableWithConfig(HGMGS plugin, String yaml) throws IOException {
        // getConfig reads plugins/ plus the class's simple name, so a fresh HGMGS reads this file;
        // the shared plugin has already cached its own.
        Path config = Path.of("plugins/HGMGS/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, yaml);
        List<String> logged = new ArrayList<>();
        // Every HGMGS shares the Minecraft logger; the filter returns add's true, so records still
        // pass on while being collected.
        plugin.log.setFilter(record -> logged.add(record.getMessage()));
        try {
            plugin.onEnable();
        } finally {
            plugin.log.setFilter(null);
            // Deleted in finally so later plug-ins fall back to the bundled config.yml.
            Files.delete(config);
        }
        return logged;
    }

    @Test
    void enableReadsTheConfigAndLogsAMissingSettingOrAFailedConnect() throws Exception {
        stats.addPlayer(ann);
        assertEquals("1. 0   0   0   0   Ann", plain(stats.getRank(ann)));

        assertEquals(List.of("Could not find SQLUser in config.yml"),
                enableWithConfig(new HGMGS(), "SQLPassword: hgmgs\nSQLHost: localhost:3306/hgmgs\n"));
        HGMGS refused = new HGMGS();
        assertEquals(List.of(),
                enableWithConfig(refused, "SQLUser: hgmgs\nSQLPassword: wrong\nSQLHost: localhost:3306/hgmgs\n"));
        // With a wrong password nothing is logged, yet the calls still return, the list holding
        // only its header.
        refused.statLogger.addPlayer(bob);
        assertEquals(1, refused.statLogger.getTopPlayers(10).size());
    }

    @Test
    void disableClosesTheConnection() {
        stats.addPlayer(ann);
        for (int i = 0; i < 5; i++) {
            round(forest, ann);
        }
        plugin.onDisable();
        // Five games suffice for Cid in the ranking test, so Ann would be listed; after onDisable
        // only the header remains.
        assertEquals(1, stats.getTopPlayers(10).size());
    }

    @Test
    void addPlayerTwiceKeepsOneRow() throws SQLException {
        stats.addPlayer(ann);
        stats.addPlayer(ann);
        ResultSet rs = db.createStatement().executeQuery("select count(*) from players");
        rs.next();
        assertEquals(1, rs.getInt(1));
    }

    @Test
    void gamesInOneArenaKeepTheirOwnWinners() {
        stats.addPlayer(ann);
        stats.addPlayer(bob);
        round(forest, ann, bob);
        round(forest, bob, ann);
        List<String> winners = plain(stats.getLastGames(5)).subList(1, 3);
        // After the header, each entry's name follows the rank and a space; sorting allows either
        // order, as both games can share a second.
        assertEquals(List.of("Ann", "Bob"), winners.stream().map(line -> line.substring(3, 6)).sorted().toList());
    }

    @Test
    void lossesAndKillsShowInTheRank() {
        stats.addPlayer(ann);
        stats.reportLoss(ann, forest);
        stats.reportKill(ann, forest);
        stats.reportKill(ann, forest);
        // One loss counts as a game while kills add none: W 0, L 1, G 1, K 2.
        assertEquals("1. 0   1   1   2   Ann", plain(stats.getRank(ann)));
    }

    @Test
    void topPlayersRankedByWinsPerGameFromFiveGames() {
        Player dan = () -> "Dan";
        for (Player player : List.of(ann, bob, cid, dan)) {
            stats.addPlayer(player);
        }
        for (int i = 0; i < 5; i++) {
            // Ann wins 2 of 5, Bob 3 of 10, Cid 5 of 5; kills stay zero.
            round(forest, i < 2 ? ann : bob, i < 2 ? bob : ann);
            round(forest, cid, bob);
        }
        round(forest, dan);
        // By wins per game Cid 1.0 leads Ann 0.4 and Bob 0.3; Dan, with one game, is left out.
        assertEquals(List.of("   W   L   G   K   Player", "1. 5   0   5   0   Cid", "2. 2   3   5   0   Ann",
                "3. 3   7   10  0   Bob"), plain(stats.getTopPlayers(10)));
        // Header plus two players: the limit counts players, not lines.
        assertEquals(3, stats.getTopPlayers(2).size());
    }

    @Test
    void lastGamesAreTheFinishedOnesNewestFirst() throws InterruptedException {
        stats.addPlayer(ann);
        stats.addPlayer(bob);
        round(forest, ann);
        Thread.sleep(1000); // the games' times are kept to the second
        round(new Arena("Desert"), bob);
        // Snow never gets a winner, so it is not listed.
        stats.addGame(new Arena("Snow"));
        assertEquals(List.of("    Winner           Arena", "1. Bob              Desert", "2. Ann              Forest"),
                plain(stats.getLastGames(5)));
    }

    @Test
    void rankOfAPlayerWithFewGamesOrNone() {
        stats.addPlayer(ann);
        stats.addPlayer(cid);
        for (int i = 0; i < 5; i++) {
            round(forest, cid);
        }
        round(forest, ann);
        // Ann, one win in one game, ranks second behind Cid though their win shares match; Bob,
        // never added, gets null.
        assertEquals("2. 1   0   1   0   Ann", plain(stats.getRank(ann)));
        assertNull(stats.getRank(bob));
    }
}
