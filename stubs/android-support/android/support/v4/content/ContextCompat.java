// Stand-in for the Android support library v4 (android.support.v4.content.ContextCompat): only the member
// the app calls (QCInitialAct, QCLoginAct), handing on to the framework's Context.checkPermission.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
