// Stand-in for the maker's support library (com.lb.library), not obtainable; written from its callers.
package com.lb.library.configuration;

import android.view.View;

public interface ViewSizeListener {
    void onViewSizeChanged(View view, int width, int height);
}
