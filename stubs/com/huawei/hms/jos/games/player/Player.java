/*
 * Stand-in for HMS Game Service's Player (not served): read from the signed-in account's
 * "playerId", "playerLevel" (int), "playerSign" and "signTs".
 */
package com.huawei.hms.jos.games.player;

import android.os.Bundle;

public class Player {
    private final Bundle account;

    Player(Bundle account) {
        this.account = account;
    }

    public String getPlayerId() {
        return account.getString("playerId");
    }

    public int getLevel() {
        return account.getInt("playerLevel");
    }

    public String getPlayerSign() {
        return account.getString("playerSign");
    }

    public String getSignTs() {
        return account.getString("signTs");
    }
}
