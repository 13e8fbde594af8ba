package com.prisario.adv.listener;

/**
 * Stand-in for the ad library's gift display listener (an ad service this build does not have).
 */
public interface GiftListener {
    void onShow();

    void onClose();

    void onError(String message);
}
