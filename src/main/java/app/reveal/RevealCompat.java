package app.reveal;

import android.os.Build;

/**
 * Fixed once at class load from the running SDK level.
 */
public class RevealCompat {
    // The current reveal implementation mode: 2 on API 21 and above, 1 otherwise.
    public static int revealMode;
    static {
        if (Build.VERSION.SDK_INT >= 21) revealMode = 2;
        else revealMode = 1;
    }
}
