/*
 * Stores downloaded animation data under the app cache directory. buildCacheFileName turns a URL
 * into a file name, getCacheDir makes sure the cache directory exists, and writeToCache copies a
 * stream into a temporary-named file there. The context field must hold a DefaultAnimationContext,
 * since getCacheDir casts it.
 */
package network;

import androidx.annotation.NonNull;

import com.oplus.anim.DefaultAnimationContext;
import com.oplus.anim.network.FileExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NetworkAnimCache {
    public final AnimationContext animContext;

    public NetworkAnimCache(DefaultAnimationContext animContext) {
        this.animContext = animContext;
    }

    public static String buildCacheFileName(String url, @NonNull FileExtension extension, boolean isTemp) {
        String isTempExtension = isTemp ? extension.tempExtension() : extension.extension;
        return "effective_anim_cache_" + url.replaceAll("\\W+", "") + isTempExtension;
    }

    public final File getCacheDir() {
        DefaultAnimationContext provider = (DefaultAnimationContext) this.animContext;
        File cacheDir = new File(provider.context.getCacheDir(), "anim_network_cache");
        // 同名文件存在时先删除，再创建目录
        if (cacheDir.isFile()) {
            cacheDir.delete();
        }
        // mkdirs also creates any missing parent directories.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Always writes under the temporary name, copying 1 KB at a time.
     */
    public final File writeToCache(String url, @NonNull InputStream stream, @NonNull FileExtension extension) throws IOException {
        String fileName = buildCacheFileName(url, extension, true);
        File file = new File(getCacheDir(), fileName);
        try {
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = stream.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                output.flush();
            } finally {
                output.close();
            }
        } finally {
            // The input stream is closed even when the output file cannot be opened, so callers
            // must not reuse it.
            stream.close();
        }
        return file;
    }
}
