package com.prisario.appwall.store;

import com.prisario.appwall.GiftEntity;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the gift wall's gift store (an ad service this build does not have): empty.
 */
public class GiftStore {

    public List<GiftEntity> getGifts() {
        return Collections.emptyList();
    }
}
