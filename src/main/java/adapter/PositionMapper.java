package adapter;

/**
 * Maps between positions in a data list and rows of the adapter that shows it with extra rows
 * (headers, ads, footers) mixed in.
 */
public interface PositionMapper {

    int toAdapterPosition(int dataPosition);

    int toDataPosition(int adapterPosition);
}
