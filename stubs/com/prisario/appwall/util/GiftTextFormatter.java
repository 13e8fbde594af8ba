package com.prisario.appwall.util;

import android.content.Context;

/**
 * Stand-in for the gift wall's text formatter (an ad service this build does not have): the text
 * as given, or empty.
 */
public class GiftTextFormatter {

    public static CharSequence format(Context context, String text) {
        return text == null ? "" : text;
    }
}
