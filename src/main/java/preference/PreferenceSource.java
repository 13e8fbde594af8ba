package preference;

/**
 * The preferences file a PreferenceStore opens when it is given no name: null stands for the
 * application's default preferences file.
 */
public class PreferenceSource {

    public String getName() {
        return null;
    }
}
