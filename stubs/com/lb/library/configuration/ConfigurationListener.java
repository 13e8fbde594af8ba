// Stand-in for the maker's support library (com.lb.library), not obtainable; written from its callers.
package com.lb.library.configuration;

import android.content.res.Configuration;

public interface ConfigurationListener {
    void onConfigurationChanged(Configuration newConfig);
}
