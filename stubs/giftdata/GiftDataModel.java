package giftdata;

/**
 * Stand-in for the gift wall's data model (an ad service this build does not have): only the
 * listener type its views register.
 */
public class GiftDataModel {

    public interface OnDataChangedListener {
        void onDataChanged();
    }
}
