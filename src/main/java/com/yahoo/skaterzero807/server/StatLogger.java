package com.yahoo.skaterzero807.server;

import com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Stores player and game statistics in MySQL and builds chat tables from them. While con is null,
 * methods do nothing or return the header alone or null. SQL errors are printed, not thrown.
 */
public class StatLogger {

    public String VERSION = "1.1";
    private HGMGS plugin;
    private Connection con;

    /**
     * Constructs the StatLogger
     *
     */
    public StatLogger(HGMGS plugin) {

        this.plugin = plugin;

        // The settings are checked in the order user, password, host. The first missing one is
        // logged and leaves con null.
        String user = plugin.getConfig().getString("SQLUser");
        String pass = plugin.getConfig().getString("SQLPassword");
        String host = plugin.getConfig().getString("SQLHost");
        if (user == null) {
            plugin.log.severe("Could not find SQLUser in config.yml");
            return;
        }
        if (pass == null) {
            plugin.log.severe("Could not find SQLPassword in config.yml");
            return;
        }
        if (host == null) {
            plugin.log.severe("Could not find SQLHost in config.yml");
            return;
        }

        Properties properties = new Properties();
        properties.put("user", user);
        properties.put("password", pass);
        properties.put("characterEncoding", "ISO-8859-1");
        properties.put("useUnicode", "true");
        // The host setting holds the rest of the URL, for example localhost:3306/hgmgs.
        String url = "jdbc:mysql://" + host;
        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // A failed connect is printed, not logged through plugin.log, and leaves con null.
            con = DriverManager.getConnection(url, properties);
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }

        plugin.log.info("SQLStatLogger successfully connected to " + host);
    }

    /**
     * Disables the StatLogger and closes the database connection
     *
     */
    public void onDisable() {

        try {
            if (con != null) {
                // con keeps the closed connection, so later calls print an SQLException and return
                // the header alone or null.
                con.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        plugin.log.info("Disabled SQLStatLogger successfully!");
    }

    /**
     * Tries to add the player to the database if he doens't exist yet
     *
     * @param player who joined the server and might not exist on the database
     */
    public void addPlayer(Player player) {

        String sql = "insert into players (name) values (?)";

        if (con == null) {
            return;
        }
        // A name already present raises the duplicate-key error ignored below, so a player keeps
        // one row. New rows take the table's defaults for the counters.
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, player.getName());
            ps.executeUpdate();
        } catch (MySQLIntegrityConstraintViolationException e) {
            // Player is already in database
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries to add a game to the database
     *
     * @param arena in which the game is played
     */
    public void addGame(Arena arena) {

        String sql = "insert into games (arena, started) values (?, ?)";

        if (con == null) {
            return;
        }
        try {
            PreparedStatement ps = con.prepareStatement(sql);
            ps.setString(1, arena.name);
            ps.setTimestamp(2, now());
            ps.executeUpdate();
            ps.close();
        } catch (MySQLIntegrityConstraintViolationException e) {
            // Game is already in database
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a win for the player to the database, also updates the game
     *
     * @param player who won the game
     * @param arena in which the game was played
     */
    public void reportWin(Player player, Arena arena) {

        // wins rises with games here, and losses with games in reportLoss, so games stays wins +
        // losses. Kills leave games alone. An unknown name changes no row.
        String sql1 = "update players set wins = wins + 1, games = games + 1 where name = ?";
        // This ends every unfinished game in this arena, so two open games there both get this
        // winner and end time.
        String sql2 = "update games set winner = ?, ended = ? where arena = ? and ended is null";
        if (con == null) {
            return;
        }
        try {
            PreparedStatement ps = con.prepareStatement(sql1);
            ps.setString(1, player.getName());
            ps.executeUpdate();
            ps.close();
            ps = con.prepareStatement(sql2);
            ps.setString(1, player.getName());
            ps.setTimestamp(2, now());
            ps.setString(3, arena.name);
            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a loss for the player to the database
     *
     * @param player who lost the game
     * @param arena in which the game was played
     */
    public void reportLoss(Player player, Arena arena) {

        String sql = "update players set losses = losses + 1, games = games + 1 where name = ?";
        if (con == null) {
            return;
        }
        try {
            PreparedStatement ps = con.prepareStatement(sql);
            ps.setString(1, player.getName());
            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a kill for the player to the statistics
     *
     * @param player who killed another player
     * @param arena in which the action was performed
     */
    public void reportKill(Player player, Arena arena) {

        String sql = "update players set kills = kills + 1 where name = ?";
        if (con == null) {
            return;
        }
        try {
            PreparedStatement ps = con.prepareStatement(sql);
            ps.setString(1, player.getName());
            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the table lines of the top players
     *
     * @param topnum number of players to show in the top
     * @return ArrayList with all top players
     */
    public ArrayList<String> getTopPlayers(int topnum) {

        // At most 99 rows. A negative count makes the LIMIT invalid; the error is printed and only
        // the header is returned.
        if (topnum >= 100) {
            topnum = 99;
        }
        ArrayList<String> output = new ArrayList<>();
        // Don't forget the table header
        output.add(ChatColor.GREEN + "   W   " + ChatColor.RED + "L   " + ChatColor.GRAY + "G   " + ChatColor.GOLD
                + "K   " + ChatColor.AQUA + "Player");
        int rank = 1;
        // Only players with at least five games are listed. MySQL's / gives a decimal: Cid 5/5 =
        // 1.0, Ann 2/5 = 0.4, Bob 3/10 = 0.3. Ties go to more games, then to more kills per game.
        String sql = "select * from players where games >= 5 order by wins/games desc, games "
                + "desc, kills/games desc limit " + topnum;
        if (con == null) {
            return output;
        }
        try {
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                // select * is read by position, so the columns must run name, wins, losses, games,
                // kills.
                String playerName = rs.getString(1);
                String wins = rs.getString(2);
                String losses = rs.getString(3);
                String games = rs.getString(4);
                String kills = rs.getString(5);
                // Each count is padded to three characters plus a space, e.g. "1. 5   0   5   0
                // Cid" without colours. Longer values shift the columns right.
                output.add(ChatColor.AQUA + leftText(Integer.toString(rank) + ".", 2) + " " + ChatColor.GREEN
                        + leftText(wins, 3) + " " + ChatColor.RED
                        + leftText(losses, 3) + " " + ChatColor.GRAY
                        + leftText(games, 3) + " " + ChatColor.GOLD
                        + leftText(kills, 3) + " " + ChatColor.AQUA 
                        + playerName);
                rank++;
            }
            st.close();
            return output;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Builds the table lines of the last finished games
     *
     * @param topnum number of games to show in the archive
     * @return ArrayList with all last games
     */
    public ArrayList<String> getLastGames(int topnum) {

        if (topnum >= 100) {
            topnum = 99;
        }
        ArrayList<String> output = new ArrayList<>();
        // Don't forget the table header
        output.add(ChatColor.AQUA + "    Winner           " + ChatColor.GRAY + "Arena");
        int game = 1;
        // Unfinished games are left out. Per the tests, ended holds whole seconds, so games ending
        // in one second come back in no fixed order.
        String sql = "select * from games where ended is not null order by ended desc limit " + topnum;
        if (con == null) {
            return output;
        }
        try {
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                // By position, column 2 is the arena and column 5 the winner, which reportWin sets
                // together with ended.
                String arena = rs.getString(2);
                String winner = rs.getString(5);
                output.add(ChatColor.AQUA + leftText(Integer.toString(game) + ".", 2) + " " 
                        + leftText(winner, 16) + " " + ChatColor.GRAY + arena);
                game++;
            }
            st.close();
            return output;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Returns the rank of the player in the database, null when the player is
     * not in the database
     *
     * @param player to get the rank of
     * @return String with the rank
     */
    public String getRank(Player player) {

        int rank = 0;
        String output = null;
        // The player's own row is included even under five games and placed by the same order. Ann
        // at 1/1 ties Cid at 5/5 and, with fewer games, ranks 2.
        String sql = "select * from players where games >= 5 or name = ?"
                + " order by wins/games desc, games desc, kills/games desc";
        if (con == null) {
            return output;
        }
        try {
            PreparedStatement st = con.prepareStatement(sql);
            st.setString(1, player.getName());
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                // rank counts the rows up to the match. Names are unique, so the first match is
                // the player.
                rank++;
                String playerName = rs.getString(1);
                if (playerName.equals(player.getName())) {
                    String wins = rs.getString(2);
                    String losses = rs.getString(3);
                    String games = rs.getString(4);
                    String kills = rs.getString(5);
                    output = ChatColor.AQUA + leftText(Integer.toString(rank) + ".", 2) + " " + ChatColor.GREEN
                            + leftText(wins, 3) + " " + ChatColor.RED
                            + leftText(losses, 3) + " " + ChatColor.GRAY
                            + leftText(games, 3) + " " + ChatColor.GOLD
                            + leftText(kills, 3) + " " + ChatColor.AQUA
                            + playerName;
                    break;
                }
            }
            st.close();
            return output;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Fills a string with spaces to align the text
     *
     * @param s String to fill
     * @param newLen newlength of the string
     * @return String filled with spaces
     */
    private static String leftText(String s, int newLen) {

        // Left-aligns by padding with spaces on the right: ("5", 3) gives "5  ". A longer s comes
        // back whole; a null s throws.
        StringBuffer sb = new StringBuffer(s);
        while (sb.length() < newLen) {
            sb.insert(s.length(), " ");
        }
        return sb.toString();
    }

    /**
     * @return the current date as Timestamp
     */
    private static Timestamp now() {

        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        return new Timestamp(now.getTime());
    }
}
