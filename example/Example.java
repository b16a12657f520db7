// Plays the Minecraft server's part, which can't be had here: starts HGMGS as the server does, plays six rounds
// in one arena and prints the chat tables.
import com.yahoo.skaterzero807.server.Arena;
import com.yahoo.skaterzero807.server.HGMGS;
import com.yahoo.skaterzero807.server.StatLogger;

import org.bukkit.entity.Player;

public class Example {

    public static void main(String[] args) throws InterruptedException {

        HGMGS plugin = new HGMGS();
        plugin.onEnable();
        StatLogger stats = plugin.statLogger;
        Player[] players = {() -> "Alex", () -> "Steve", () -> "Notch"};
        Arena arena = new Arena("Forest");
        for (Player player : players) {
            stats.addPlayer(player);
        }
        // These are indices into players: Alex wins three rounds, Steve two, Notch one. Each
        // winner gets a kill for every loser.
        for (int winner : new int[] {0, 1, 0, 2, 0, 1}) {
            stats.addGame(arena);
            for (Player player : players) {
                if (player != players[winner]) {
                    stats.reportKill(players[winner], arena);
                    stats.reportLoss(player, arena);
                }
            }
            stats.reportWin(players[winner], arena);
            Thread.sleep(1000); // the games' times are kept to the second
        }
        // Each player has six games, past the five needed, so all three are listed, with Alex
        // first at 3/6.
        stats.getTopPlayers(10).forEach(System.out::println);
        stats.getLastGames(5).forEach(System.out::println);
        System.out.println(stats.getRank(players[1]));
        plugin.onDisable();
    }
}
