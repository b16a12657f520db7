/*
 * Holds an arena's name, passed with each game and report.
 */
package com.yahoo.skaterzero807.server;

public class Arena {

    public String name;

    public Arena(String name) {
        this.name = name;
    }
}
