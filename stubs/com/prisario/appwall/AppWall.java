package com.prisario.appwall;

import com.prisario.appwall.store.GiftStore;

/**
 * Stand-in for the gift wall service (an ad service this build does not have): it has no store
 * and a gift click goes nowhere.
 */
public class AppWall {
    private static final AppWall instance = new AppWall();

    public static AppWall getInstance() {
        return instance;
    }

    public GiftStore getStore() {
        return null;
    }

    public void onGiftClicked(GiftEntity gift) {
    }
}
