// Stand-in for the system self-update (SAU) client's shared request handler (one per process), to
// which app/update/SauUpdateChecker posts its check messages. No self-update service is on this
// device: the handler takes the messages and starts nothing.
package app.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CalnoMexAdapter {
    public static CalnoMexAdapter instance;

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public SpaceItemDecoration.WeakOwner ownerRef;

    public CalnoMexAdapter(Context context) {
        this.context = context;
    }
}
