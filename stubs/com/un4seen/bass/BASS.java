package com.un4seen.bass;

import java.nio.ByteBuffer;

/**
 * Stand-in for the BASS native audio library, which is not available to this build: only the
 * member the app calls. No channel is ever open here, so a read reports no data (-1, as BASS
 * does for an invalid handle).
 */
public class BASS {

    public static int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
        return -1;
    }
}
