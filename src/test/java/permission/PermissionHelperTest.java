/*
 * handleResult splits one permission result into granted and denied names by the grant code at the
 * same index. It reports the granted list first, then the denied list, and skips a side that has
 * no names.
 */
package permission;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelperTest {

    @Test
    public void resultIsSplitIntoGrantedAndDeniedAndEmptySidesAreNotReported() {
        List<String> calls = new ArrayList<>();
        PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                calls.add("granted " + requestCode + " " + perms);
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
                calls.add("denied " + requestCode + " " + perms);
            }
        };
        // Tracing codes by index: a granted, b denied, c granted, so the results are granted [a,
        // c] and denied [b], in request order.
        PermissionHelper.handleResult(11, new String[]{"a", "b", "c"},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}, callback);
        // Only a denied entry here, so no granted call is made for request 12.
        PermissionHelper.handleResult(12, new String[]{"d"}, new int[]{PackageManager.PERMISSION_DENIED}, callback);
        // The expected order shows that a call reports its granted side before its denied side,
        // and that calls are reported in the order they were made.
        assertEquals(List.of("granted 11 [a, c]", "denied 11 [b]", "denied 12 [d]"), calls);
    }
}
