// Stand-in for FreeReflection (me.weishu.reflection): unsealing hidden APIs is not needed where the app runs; reports success.
package me.weishu.reflection;

import android.content.Context;

public final class Reflection {
    private Reflection() {
    }

    public static int unseal(Context context) {
        return 0;
    }
}
