/*
 * Stand-in for the vendor UI kit's asynchronous sound helper, which no registry serves: it holds the shared
 * sound pool and the ids already loaded, which the loader task (androidx.room.OneArgTaskRunnable, kind 1) fills.
 */
package sound;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

public final class AsyncSoundUtil {
    public static boolean debug = false;
    public static final AsyncSoundUtil instance = new AsyncSoundUtil();

    public Context context;
    public SoundPool soundPool;
    public final SparseIntArray loadedSounds = new SparseIntArray();
}
