package app.adapter;

/**
 * Told the number of selected items each time a multi-select list refreshes its selection.
 */
public interface SelectionListener {

    void onCountChanged(int count);
}
