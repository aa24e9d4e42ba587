// Stand-in for androidx's ActivityCompat (androidx is not on Maven Central): the permission check
// hands on to the Context's own.
package androidx.core.app;

import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
