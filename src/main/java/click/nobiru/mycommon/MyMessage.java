package click.nobiru.mycommon;

import android.content.Context;

/**
 * Messages to the user; the app only constructs it.
 */
public class MyMessage {

    public MyMessage(Context context) {
    }
}
