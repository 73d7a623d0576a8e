// Stands in for com.daotangbill.exlib (not served by any registry): what a screen is told after a permission request.
package com.daotangbill.exlib.commons.permissions;

import java.util.List;

public interface PermissionCallbacks {

    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
