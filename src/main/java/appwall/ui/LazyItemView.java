/*
 * Builds its view on the first getView and caches it, so showAd reaches createView only then; a
 * null result is retried on the next call.
 */
package appwall.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class LazyItemView {
    protected Context context;
    protected View view;

    public LazyItemView(Context context) {
        this.context = context;
    }


    public View getView(boolean showAd) {
        if (this.view == null) {
            this.view = createView(LayoutInflater.from(this.context), showAd);
        }
        return this.view;
    }

    protected abstract View createView(LayoutInflater layoutInflater, boolean showAd);

}
