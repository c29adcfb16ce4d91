// Stand-in for HMS's signed-in player, which no registry serves.
package com.huawei.hms.support.api.entity.game;

public class GameUserData {

    private final int isAuth;

    public GameUserData(int isAuth) {
        this.isAuth = isAuth;
    }

    public int getIsAuth() {
        return isAuth;
    }
}
