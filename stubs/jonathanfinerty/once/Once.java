/* Stand-in for the Once library (not the real library): remembers done tags in SharedPreferences. */
package jonathanfinerty.once;

import android.content.Context;
import android.content.SharedPreferences;

public class Once {

    private static SharedPreferences prefs;

    /** Call once from Application.onCreate. */
    public static void initialise(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("once", Context.MODE_PRIVATE);
    }

    public static boolean beenDone(String tag) {
        return prefs.getBoolean(tag, false);
    }

    public static void markDone(String tag) {
        prefs.edit().putBoolean(tag, true).apply();
    }
}
