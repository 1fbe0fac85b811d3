/*
 * Downloads files over HTTP into a directory and resumes from a partial file when one exists. A
 * single, lazily created instance uses the client from OkHttpUtil and keeps a map from URL to
 * running call, which cancel and cancelAll use. download checks its inputs on the caller's thread
 * and sends an asynchronous request. The callback then writes the body at the right offset,
 * reports progress, renames the finished file and reports success or a failure code.
 */
package com.heytap.msp.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.FileSizeUtil;
import com.heytap.opluscarlink.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealCall;

public class DownloadManager {
    private static final String TAG = "DownloadManager";

    /**
     * Created on first use by get, which is synchronized, so concurrent first calls share one
     * instance.
     */
    private static DownloadManager downloadUtil;
    private final OkHttpClient okHttpClient;
    /**
     * Failure codes passed to onDownloadFailed: MEMORY_OUT when free internal storage is not
     * larger than the body size, DOWNLOAD_CANCEL or DOWNLOAD_FAIL depending on call.f(), and
     * DOWNLOAD_URL_NULL for an empty url or md5.
     */
    public static final int MEMORY_OUT = 1;
    public static final int DOWNLOAD_CANCEL = 2;
    public static final int DOWNLOAD_FAIL = 3;
    public static final int DOWNLOAD_URL_NULL = 4;
    public static final int DOWNLOAD_URL_NO_SEGMENT = 5;
    /**
     * Keyed by URL, so a second download of the same URL replaces the earlier entry. Entries are
     * removed by cancel, by cancelAll, or once a body has been fully written.
     */
    private ConcurrentHashMap<String, Call> downCalls = new ConcurrentHashMap<String, Call>();

    public static synchronized DownloadManager get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadManager();
        }
        return downloadUtil;
    }

    private DownloadManager() {
        okHttpClient = OkHttpUtil.get();
    }

    /**
     * 判断下载目录是否存在，返回其绝对路径
     */
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(saveDir);
        // mkdirs returns false both when the directory already exists and when it could not be
        // made; createNewFile then returns false and leaves an existing path unchanged.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }

    public void cancel(String url) {
        // The entry is removed even when no call was found, so cancelling an unknown URL has no
        // effect.
        Call call = downCalls.get(url);
        if (call != null) {
            call.cancel();//取消
        }
        downCalls.remove(url);
    }

    public void cancelAll() {
        // Cancels every call held in the dispatcher's three collections, not only those in
        // downCalls. It holds the dispatcher's lock so the collections do not change during the
        // loops.
        Dispatcher dispatcher = okHttpClient.dispatcher();
        synchronized (dispatcher) {
            // Cancel all queued and running calls.
            for (RealCall.AsyncCall asyncCall : dispatcher.b) {
                asyncCall.getCall().cancel();
            }
            for (RealCall.AsyncCall asyncCall : dispatcher.c) {
                asyncCall.getCall().cancel();
            }
            for (RealCall call : dispatcher.d) {
                call.cancel();
            }
        }
        downCalls.clear();
    }

    /**
     * @param url      下载连接
     * @param saveDir  储存下载文件的目录
     * @param md5      用于保存下载文件的名字
     * @param fName    下载完成后重命名的文件名，为空则保留md5名
     * @param listener 下载监听
     */
    public void download(final Context context, final String url, final String saveDir, final String md5, final String fName, final OnDownloadListener listener) {
        // Input errors are reported synchronously on the caller's thread before any request is
        // made, so listener must be non-null.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
            listener.onDownloadFailed(DOWNLOAD_URL_NULL, "url or md5 is empty.");
            return;
        }
        if (TextUtils.isEmpty(saveDir)) {
            listener.onDownloadFailed(DOWNLOAD_FAIL, "saveDir is null.");
            return;
        }
        // The file named md5 is both the target and the resume point: with 1000 bytes already
        // saved the range value is "bytes=1000-", and with no file it is "bytes=0-".
        File fileTemp = new File(saveDir, md5);
        //是否是断点续传
        long currentLength = 0;
        if (fileTemp.exists()) {
            currentLength = fileTemp.length();
        }
        final long numSum = currentLength;
        String currentBytes = String.format("bytes=%d-", currentLength);
        Request.Builder builder = new Request.Builder().i(url).a("range", currentBytes);
        final Request build = builder.b();
        final Call call = okHttpClient.newCall(build);
        // Registered before enqueue so that cancel(url) can reach the call while it runs.
        downCalls.put(url, call);
        call.enqueue(new Callback() {
                  @Override
                  public void onFailure(Call call, IOException e) {
                      MspLog.e(TAG, e.getMessage());
                      // call.f() chooses between the cancel code and the plain failure code;
                      // onResponse's catch makes the same choice.
                      if (call.f()) {
                              listener.onDownloadFailed(DOWNLOAD_CANCEL, e.getMessage());
                      } else {
                          listener.onDownloadFailed(DOWNLOAD_FAIL, e.getMessage());
                      }
                  }

                  @Override
                  public void onResponse(Call call, Response response) {
                      InputStream is = null;
                      byte[] buf = new byte[2048];
                      int len = 0;
                      RandomAccessFile savedFile = null;
                      try {
                          is = response.g.u().E0();
                          long total = response.g.f();
                          // An error status (e.g. 404, or 416 once the file is complete) carries no file data.
                          if (response.d < 200 || response.d >= 300) {
                              listener.onDownloadFailed(DOWNLOAD_FAIL, "response code " + response.d);
                              return;
                          }
                          // Only a 206 answer continues at the old offset; a 200 carries the whole file from byte 0.
                          long start = response.d == 206 ? numSum : 0;
                          // 判断存储空间是否足够
                          if (FileSizeUtil.getAvailableInternalMemorySize() <= total && context != null) {
                              listener.onDownloadFailed(MEMORY_OUT, context.getResources().getString(R.string.tx_mobile_out_memory));
                              return;
                          }
                          String savePath = isExistDir(saveDir);
                          File file = new File(savePath, md5);
                          // Mode "rw" creates the file if needed and keeps its existing bytes, so
                          // seeking to start continues after the saved part on a 206 reply.
                          savedFile = new RandomAccessFile(file, "rw");
                          savedFile.seek(start);
                          long sum = start;
                          while ((len = is.read(buf)) != -1) {
                              savedFile.write(buf, 0, len);
                              sum += len;
                              // Progress counts the saved part too: with start 1000 and total
                              // 3000, after 1500 new bytes sum is 2500 and progress is 2500 / 4000
                              // * 100, truncated to 62.
                              int progress = (int) ((sum * 1.0f / (start + total)) * 100);
                              //下载中
                              listener.onDownloading(progress);
                          }
                          // Removed only once the whole body has been written, before the rename
                          // and the success callback.
                          downCalls.remove(url);
                          // Without fName the file keeps its md5 name. Otherwise, any existing
                          // file with the target name is deleted first.
                          if (!TextUtils.isEmpty(fName)) {
                              File newFile = new File(savePath, fName);
                              if (newFile.exists()) {
                                  newFile.delete();
                              }
                              file.renameTo(newFile);
                          }
                          //下载完成
                          listener.onDownloadSuccess();
                      } catch (Exception e) {
                          MspLog.e(TAG, e.getMessage());
                          if (call.f()) {
                              listener.onDownloadFailed(DOWNLOAD_CANCEL, e.getMessage());

                          } else {
                              listener.onDownloadFailed(DOWNLOAD_FAIL, e.getMessage());
                          }
                      } finally {
                          // Both streams are closed on every path, including the early returns;
                          // close errors are only logged.
                          if (is != null) {
                              try {
                                  is.close();
                              } catch (IOException e) {
                                  MspLog.e(TAG, e.getMessage());
                              }
                          }
                          if (savedFile != null) {
                              try {
                                  savedFile.close();
                              } catch (IOException e) {
                                  MspLog.e(TAG, e.getMessage());
                              }
                          }
                      }
                  }
              }
        );
    }

    /**
     * 下载监听
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess();

        /**
         * 下载进度
         *
         * @param progress
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(int code, String msg);
    }

    /**
     * Asks OkHttpUtil rather than downCalls, so the answer reflects that class's view of queued
     * calls.
     */
    public boolean isUrlInCallQueue(String url) {
        return OkHttpUtil.isUrlInCallQueue(url);
    }
}
