/*
 * Stand-in for HMS Game Service's players client (not served; the game server is not rebuilt): the
 * current player is the one the signed-in account names.
 */
package com.huawei.hms.jos.games.player;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class PlayersClientImpl {
    private final AuthHuaweiId account;

    public PlayersClientImpl(AuthHuaweiId account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        return Task.fromResult(new Player(account.getAccount()));
    }
}
