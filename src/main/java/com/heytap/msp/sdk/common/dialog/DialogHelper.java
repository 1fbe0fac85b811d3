/*
 * Walks the user through getting a missing companion APK. A tip dialog, and an optional retention
 * dialog, asks for consent; a POST then fetches upgrade info; the APK is downloaded, or an
 * existing copy is MD5-verified; finally a package-installer intent is launched through a
 * FileProvider URI. Network and background callbacks do not touch the dialogs themselves: they
 * post what-codes to mHandler, whose MyHandler.handleMessage runs the next step on the thread that
 * built this object. The static BaseSdkAgent.sAppDownGuideStatus tracks the flow (0, 1, 2 as it
 * advances, reset to -1 in many failure, cancel and install branches), and showDownloadDialog
 * reads it to refuse overlapping runs. showDownloadDialog must run first, because it sets request
 * and the download directory that later steps and finish read.
 */
package com.heytap.msp.sdk.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.TypeReference;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.bean.ServerResponseObject;
import com.heytap.msp.sdk.InstallAppReceiver;
import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.common.DialogResourceConfig;
import com.heytap.msp.sdk.base.common.executor.impl.ThreadExecutor;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.JsonUtil;
import com.heytap.msp.sdk.base.common.util.NetStateUtils;
import com.heytap.msp.sdk.base.common.util.SafeToast;
import com.heytap.msp.sdk.bean.UpgradeBean;
import com.heytap.msp.sdk.common.statics.DownloadBean;
import com.heytap.msp.sdk.common.statics.StatHelper;
import com.heytap.msp.sdk.common.utils.ActivityLifeCallBack;
import com.heytap.msp.sdk.common.utils.ApiUtil;
import com.heytap.msp.sdk.common.utils.DownloadManager;
import com.heytap.msp.sdk.common.utils.Md5Helper;
import com.heytap.msp.sdk.common.utils.OkHttpUtil;
import com.heytap.msp.sdk.common.utils.SdkUtil;
import com.heytap.msp.sdk.common.view.RingTypeProgressBar;
import com.heytap.msp.sdk.core.BizAgentImpl;
import com.heytap.opluscarlink.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;

import org.xmlpull.v1.XmlPullParser;

public class DialogHelper {
    private static final String TAG = "DialogHelper";

    /**
     * Handler what-codes. Worker threads and OkHttp callbacks send these to mHandler, and
     * MyHandler.handleMessage switches on them, so each value must stay unique among the codes in
     * this group.
     */
    private static final int DOWNLOADING = 2;
    private static final int DOWNLOAD_SUCCESS = 3;
    private static final int DOWNLOAD_FAIL = 4;
    private static final int DOWNLOAD_CANCEL = 5;
    private static final int DOWNLOAD_NO_NETWORK_CONNECTED = 6;
    private static final int APP_APK_VERIFY_SUCCESS = 7;
    private static final int APP_APK_VERIFY_FAIL = 8;
    private static final int GET_INFO_SUCCESS = 0;
    private static final int GET_INFO_FAIL = 1;
    private static final int IS_CALL_INSTALL_FROM_GET_INFO = 9;

    /**
     * Passed to exeInstall to say who asked for the install. From the info request, a bad cached
     * APK is silently re-downloaded. After a fresh download, a bad APK opens the verify-fail
     * dialog instead.
     */
    private static final byte CALL_INSTALL_FROM_GET_INFO = 0;
    private static final byte CALL_INSTALL_FROM_DOWN_SUC = 1;

    /**
     * Base for the root-path element when scanProviderPaths maps FileProvider path entries to
     * directories.
     */
    private static final File DEVICE_ROOT = new File("/");
    /**
     * Meta-data key under which a FileProvider declares its paths XML; scanProviderPaths loads the
     * resource through it.
     */
    private static final String META_DATA_FILE_PROVIDER_PATHS =
            "android.support.FILE_PROVIDER_PATHS";
    private static final String TAG_ROOT_PATH = "root-path";
    private static final String TAG_FILES_PATH = "files-path";
    private static final String TAG_CACHE_PATH = "cache-path";
    private static final String TAG_EXTERNAL = "external-path";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_PATH = "path";
    private static final String TAG_EXTERNAL_FILES = "external-files-path";
    private static final String TAG_EXTERNAL_CACHE = "external-cache-path";
    private static final String TAG_EXTERNAL_MEDIA = "external-media-path";

    /**
     * Directory that holds msp.apk: mAppPath plus "/msp_apk". It is computed in
     * showDownloadDialog, and exeInstall, performDownload and DownloadManager all read it.
     */
    private String mMspApkDownPath;
    /**
     * Soft reference, so this helper does not keep a finished activity alive; getActivity returns
     * null once it is cleared.
     */
    private SoftReference<Activity> mSoftActivity;
    private Context mContext;
    private TextView mTvProgress;
    private RingTypeProgressBar mRingTypeProgressBar;
    private TextView mTvCancel;
    /**
     * Built lazily by showProgressDialog and set back to null by dismissProgressDialog, so each
     * new dismissal leads to a fresh dialog with freshly bound progress views.
     */
    private Dialog downloadDialog;
    /**
     * Starts as the cache dir. checkApkDownPath replaces it with a directory declared by the
     * configured FileProvider, so that getUriForFile can later map the APK.
     */
    private String mAppPath;
    private CommonDialog installTipDialog;
    private CommonDialog retentionTipDialog;
    /**
     * Parsed reply of the upgrade-info POST, set in the GET_INFO_SUCCESS branch. exeInstall, the
     * verify-fail confirm and the progress cancel button read its URL and MD5, so they need it to
     * be set first.
     */
    private ServerResponseObject<UpgradeBean> upgradeResponse;
    private CommonDialog loadFailDialog;
    private CommonDialog verifyFailDialog;
    /**
     * FileProvider path element name mapped to its resolved directory path. Entries are never
     * removed, so they persist across calls, and a repeated element name overwrites the earlier
     * one.
     */
    private ConcurrentHashMap<String, String> mPathsMap = new ConcurrentHashMap<>();
    private DialogResourceConfig dialogResourceConfig;
    private BizAgentImpl mBizImpl;
    private Request request;
    /**
     * True while the retention dialog is the active prompt. finish adds 200 to steps below 100
     * while it is set, and execAppInstall uses it to pick which dialog to dismiss.
     */
    private boolean currentIsRetentionDialog = false;
    private String mServiceId;
    
    /**
     * Created at field init with the no-argument Handler constructor, so it is bound to the Looper
     * of the thread that constructs DialogHelper. It watches the activity ActivityLifeCallBack
     * reports at that moment, not the constructor's activity argument.
     */
    private Handler mHandler = new MyHandler(ActivityLifeCallBack.getInstance().getActivity());

    /**
     * Keeps only the application context for non-UI work, and looks up the optional
     * DialogResourceConfig for this service id. That config decides whether a retention dialog
     * exists and can supply custom tip text.
     */
    public DialogHelper(Context context, Activity activity, BizAgentImpl mBizImpl,
                        String mServiceId) {
        mSoftActivity = new SoftReference<>(activity);
        mContext = context.getApplicationContext();
        this.mBizImpl = mBizImpl;
        this.mServiceId = mServiceId;
        dialogResourceConfig = BaseSdkAgent.getInstance().getDialogConfig(mServiceId);
    }

    /**
     * Returns null both when no activity was given and when the soft reference was cleared; every
     * dialog path checks for that.
     */
    private Activity getActivity() {
        if (mSoftActivity != null) {
            return mSoftActivity.get();
        }
        return null;
    }

    /**
     * Lazily builds the verify-fail dialog. If it still cannot be built (no activity), the guide
     * status is reset so a later showDownloadDialog call is not refused. A missing foreground
     * activity records step 4.
     */
    private void showVerifyFailDialog() {
        if (checkActivity()) {
            if (verifyFailDialog == null) {
                createVerifyFailDialog();
            }
            if (verifyFailDialog != null && !verifyFailDialog.isShowing()) {
                verifyFailDialog.show();
            } else if (verifyFailDialog == null) {
                BaseSdkAgent.setAppDownGuideStatus((byte) -1);
            }
        } else {
            BaseSdkAgent.setAppDownGuideStatus((byte) -1);
            finish(4, "验证apk弹窗检查activity失败");
        }
    }

    /**
     * A dialog may be shown only when the activity is still present and not finishing; showing on
     * a finishing activity would fail.
     */
    private boolean checkActivity() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing();
    }

    /**
     * Entry point, and it must run before any other path because it stores request, which finish
     * and the callbacks read. Early exits answer the caller with code 20509 (a run is already
     * active) or 20505 (no foreground activity) and record step 0.
     */
    public <T extends Response> void showDownloadDialog(Request request) {
        this.request = request;
      
        MspLog.d(TAG, "showDownloadDialog mServiceId = " + mServiceId + " , BizNo = " + request.getBaseRequest().getBizNo());
        MspLog.d(TAG, "sAppDownGuideStatus: " + BaseSdkAgent.sAppDownGuideStatus);
        // Any value above -1 means an earlier run set a stage and has not reset it. Example:
        // status 2 from a download still running leads to this rejection.
        if (BaseSdkAgent.sAppDownGuideStatus > -1) {
            // 安装流程进行中,不执行本次流程
            MspLog.d(TAG, "sAppDownGuideStatus 安装流程进行中 ");
            BaseSdkAgent.getInstance().notifyInnerCallback(request,
                    Response.create(20509, "App downloading",
                            Response.class));
            finish(0, "安装流程进行中");
            return;
        }

        boolean checkActivity = checkActivity();
        MspLog.d(TAG, "checkActivity = " + checkActivity);
        if (!checkActivity) {
            MspLog.d(TAG, "no foreground1");
            BaseSdkAgent.getInstance().notifyInnerCallback(request,
                    Response.create(20505, "has no foreground activity",
                            Response.class));
            finish(0, "no foreground1");
            return;
        }
      
        // Resolves the download directory before the dialog opens. With a provider that declares
        // files-path path="dl/", mAppPath becomes filesDir/dl and mMspApkDownPath becomes
        // filesDir/dl/msp_apk.
        if (mContext != null) {
            mAppPath = mContext.getCacheDir().getPath();
            checkApkDownPath();
            mMspApkDownPath = mAppPath + "/msp_apk";
            MspLog.d(TAG, "mMspApkDownPath: " + mMspApkDownPath);
            showTipsDialog();
            // Status 0 is set only when the tip dialog was actually created; if it was not,
            // showTipsDialog has already reset the status or recorded the failure.
            if (installTipDialog != null) {
                BaseSdkAgent.setAppDownGuideStatus((byte) 0);
            }
        } else {
            finish(0, "context is null");
            MspLog.e(TAG, "Activity Context is NULL");
        }
    }

    /**
     * A retention step exists only when a DialogResourceConfig was found for this service id.
     */
    private boolean needShowRetentionDialog() {
        return dialogResourceConfig != null;
    }

    /**
     * Marks the retention phase, so later finish steps below 100 are shifted by 200, and sets the
     * receiver's upgradeMode flag to true. The dialog itself must already have been built by
     * showTipsDialog.
     */
    private void showRetentionTipDialog() {
        currentIsRetentionDialog = true;
        InstallAppReceiver receiver = mBizImpl.receiver;
        if (receiver != null) {
            receiver.upgradeMode = true;
        }
        if (retentionTipDialog != null && !retentionTipDialog.isShowing()) {
            retentionTipDialog.show();
        }
    }

    /**
     * Builds both dialogs up front so that the cancel path can switch to the retention dialog at
     * once. It also resets the retention flag and upgradeMode, because a new run always starts
     * from the tip dialog.
     */
    private void showTipsDialog() {
        if (checkActivity()) {
            if (installTipDialog == null) {
                createTipsDialog();
            }
            if (retentionTipDialog == null && needShowRetentionDialog()) {
                createRetentionDialog();
            }
            currentIsRetentionDialog = false;
            InstallAppReceiver receiver = mBizImpl.receiver;
            if (receiver != null) {
                receiver.upgradeMode = false;
            }
            Activity activity = getActivity();
            if (installTipDialog != null && !installTipDialog.isShowing() && activity != null) {
                installTipDialog.show();
            }
        } else {
            BaseSdkAgent.setAppDownGuideStatus((byte) -1);
            finish(0, "no foreground2");
        }
    }

    /**
     * Its text comes entirely from DialogResourceConfig, so it is only called when
     * needShowRetentionDialog is true. Steps 100 and 101 recorded here are not shifted by finish,
     * because they are not below 100.
     */
    private void createRetentionDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            finish(100, "no foreground3");
            return;
        }
        DialogResourceConfig finalDialogResourceConfig = dialogResourceConfig;
        String title = finalDialogResourceConfig.getTitle();
        String content = finalDialogResourceConfig.getContent();
        String positive = finalDialogResourceConfig.getPositive();
        String nagative = finalDialogResourceConfig.getNagative();
        MspLog.d(TAG, "show download app apk tips dialog");
    
        if (retentionTipDialog == null) {
            retentionTipDialog = new CommonDialog(activity, title, content, positive, nagative,
                    false, new OnCallback() {
                @Override
                public void cancel() {
                    MspLog.d(TAG, "cancel the download app apk dialog");
    
                    // Cancelling here ends the flow: step 101 is recorded, the caller gets code
                    // 20505 through the DOWNLOAD_CANCEL message, and the status is freed.
                    finish(101, "手动取消升级弹窗");
    
                    Message message = Message.obtain(mHandler);
                    message.what = DOWNLOAD_CANCEL;
                    mHandler.sendMessage(message);
                    BaseSdkAgent.setAppDownGuideStatus((byte) -1);
                }
    
                @Override
                public void confirm() {
                    MspLog.d(TAG, "confirm download app apk");
                    execAppInstall();
                }
            });
        }
    
        // The back key cancels in the same way as the negative button, and in addition calls
        // notifyDownloadDialogDismiss with 8. Returning true consumes the key, so the dialog's own
        // back handling does not run as well.
        retentionTipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissRetentionTipDialog();
                    BaseSdkAgent.setAppDownGuideStatus((byte) -1);
        
                    Message message = Message.obtain(mHandler);
                    message.what = DOWNLOAD_CANCEL;
                    mHandler.sendMessage(message);
        
                    BaseSdkAgent.getInstance().notifyDownloadDialogDismiss(8);
                    finish(101, "手动取消升级弹窗");
        
                    return true;
                }
                return false;
            }
        });
    
    }
    
    /**
     * All dismiss helpers check isShowing and the activity, so calling them twice, or after the
     * activity finished, does nothing.
     */
    private void dismissRetentionTipDialog() {
        if (retentionTipDialog != null && retentionTipDialog.isShowing() && checkActivity()) {
            retentionTipDialog.dismiss();
        }
    }


    /**
     * The content uses the config's custom text when it is non-empty, otherwise the default
     * resource string. Cancel and back either switch to the retention dialog or end the flow with
     * step 1 and a DOWNLOAD_CANCEL message.
     */
    private void createTipsDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            finish(0, "no foreground3");
            return;
        }
        MspLog.d(TAG, "createTipsDialog activity name = " + activity.getClass().getName());
        String title = activity.getResources().getString(R.string.tx_no_app_tip);
        String defaultContent = activity.getResources().getString(R.string.tx_mobile_service);
        String content = dialogResourceConfig == null || TextUtils.isEmpty(dialogResourceConfig.getCustomContent()) ? defaultContent : dialogResourceConfig.getCustomContent();
        String confirmText = activity.getResources().getString(R.string.tx_install);
        MspLog.d(TAG, "show download app apk tips dialog");
    
        if (installTipDialog == null) {
          installTipDialog = new CommonDialog(activity,
                  title, content, confirmText, false, new OnCallback() {
                @Override
                public void cancel() {
                    MspLog.d(TAG, "cancel the download app apk dialog");
    
                    // With a retention dialog the run is not over yet: no cancel is reported and
                    // the status stays at 0 while the second prompt is shown.
                    if (needShowRetentionDialog()) {
                        dismissInstallTipDialog();
                        showRetentionTipDialog();
                    } else {
                        finish(1, "手动取消升级弹窗");
            
                        Message message = Message.obtain(mHandler);
                        message.what = DOWNLOAD_CANCEL;
                        mHandler.sendMessage(message);
                        BaseSdkAgent.setAppDownGuideStatus((byte) -1);
                    }
                }
    
                @Override
                public void confirm() {
                    MspLog.d(TAG, "confirm download app apk");
                    execAppInstall();
                }
            });
        }
      
        installTipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (needShowRetentionDialog()) {
                        dismissInstallTipDialog();
                        showRetentionTipDialog();
                    } else {
                        dismissInstallTipDialog();
                        BaseSdkAgent.setAppDownGuideStatus((byte) -1);
                  
                        Message message = Message.obtain(mHandler);
                        message.what = DOWNLOAD_CANCEL;
                        mHandler.sendMessage(message);

                        finish(1, "手动取消升级弹窗");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Runs on the UI thread from a dialog confirm. With a network it starts the async upgrade-info
     * POST. Without one it records step 1 (201 from the retention dialog), swaps the prompt for
     * the load-fail dialog and reports "no network" through the handler.
     */
    private void execAppInstall() {
        if (NetStateUtils.isNetworkConnected(mContext)) {
            String url = ApiUtil.getDownloadAppUrl();
            // A request to the same URL already in OkHttpUtil's queue means a fetch is in flight,
            // so only step 1 is recorded and no duplicate request is sent.
            if (OkHttpUtil.isUrlInCallQueue(url)) {
                finish(1, "版本信息请求中");
                MspLog.w(TAG, "downloadInfo, url is UrlInCallQueue");
                return;
            }
            // Status 1 covers the time the upgrade info is in flight; each failure branch below
            // resets it to -1.
            BaseSdkAgent.setAppDownGuideStatus((byte) 1);

            long startTimeStamp = System.currentTimeMillis();
            // The body is the JSON of SdkUtil's common request info. The callbacks run on an
            // OkHttp thread, so they only set the status, record stats and post messages, leaving
            // the UI work to mHandler.
            OkHttpUtil.doPostAsync(mContext, url,
                    JsonUtil.beanToJson(SdkUtil.getCommonRequestInfo(mContext, false)),
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            MspLog.e(TAG, "get app apk download information failure" + ": " + e.getMessage());
                            BaseSdkAgent.setAppDownGuideStatus((byte) -1);

                            Message message = Message.obtain(mHandler);
                            message.what = GET_INFO_FAIL;
                            mHandler.sendMessage(message);

                            finish(2, "获取版本信息出错");
                            StatHelper.onNet(mContext, ApiUtil.getDownloadAppUrl(), String.valueOf(-1),
                                    System.currentTimeMillis() - startTimeStamp, false);
                        }

                        @Override
                        public void onResponse(Call call, okhttp3.Response response) {
                            int code = -1;
                            boolean isSuccess = false;
                            if (response != null) {
                                isSuccess = response.isSuccessful();
                                code = response.code();
                            }
                            if (isSuccess) {
                                MspLog.d(TAG, "get app apk download information success!");
                                Message message = Message.obtain(mHandler);
                                message.what = GET_INFO_SUCCESS;
                                message.obj = response;
                                mHandler.sendMessage(message);
                            } else {
                                MspLog.e(TAG, "get app apk download onResponse failure: code=" + code);
                                BaseSdkAgent.setAppDownGuideStatus((byte) -1);
                                Message message = Message.obtain(mHandler);
                                message.what = GET_INFO_FAIL;
                                mHandler.sendMessage(message);

                                finish(2, "获取版本信息失败1");
                            }
                            StatHelper.onNet(mContext, ApiUtil.getDownloadAppUrl(), String.valueOf(code),
                                    System.currentTimeMillis() - startTimeStamp, isSuccess);
                        }
                    });
        } else {
            finish(1, "手动点击确认但网络异常");
            MspLog.e(TAG, "network anomaly");
            // Only the prompt that is currently active is dismissed before the load-fail dialog
            // replaces it.
            if (currentIsRetentionDialog) {
                dismissRetentionTipDialog();
            } else {
                dismissInstallTipDialog();
            }
            showLoadFailDialog();
            BaseSdkAgent.setAppDownGuideStatus((byte) -1);
            Message message = Message.obtain(mHandler);
            message.what = DOWNLOAD_NO_NETWORK_CONNECTED;
            mHandler.sendMessage(message);
        }
    }

    private void dismissInstallTipDialog() {
        if (installTipDialog != null && installTipDialog.isShowing() && checkActivity()) {
            installTipDialog.dismiss();
        }
    }

    /**
     * The load-fail dialog only informs the user; its confirm or back key just dismisses it and
     * does not end or restart the flow.
     */
    private void showLoadFailDialog() {
        if (!checkActivity()) {
            return;
        }
        if (loadFailDialog == null) {
            createLoadFailDialog();
        }
        if (loadFailDialog != null && !loadFailDialog.isShowing()) {
            loadFailDialog.show();
        }
    }

    private void createLoadFailDialog() {
        if (getActivity() == null) {
            return;
        }
        String title = getActivity().getResources().getString(R.string.tx_load_fail);
        String confirmText = getActivity().getResources().getString(R.string.tx_know);
        MspLog.d(TAG, "show load app fail tips dialog");
    
        // The dialog's empty cancel callback means the user can only acknowledge the failure. The
        // true flag passed to CommonDialog differs from the other dialogs here, which pass false.
        loadFailDialog = new CommonDialog(getActivity(),
                title, null, confirmText, true, new OnCallback() {
            @Override
            public void cancel() {
            }
        
            @Override
            public void confirm() {
                dismissLoadFailDialog();
            }
        });
    
        loadFailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissLoadFailDialog();
                    return true;
                }
                return false;
            }
        });
    
    }

    private void dismissLoadFailDialog() {
        if (loadFailDialog != null && loadFailDialog.isShowing() && checkActivity()) {
            loadFailDialog.dismiss();
        }
    }

    /**
     * Runs each flow step on the mHandler thread. All branches read outer fields such as request
     * and upgradeResponse, so messages have to arrive after showDownloadDialog set them.
     */
    public class MyHandler extends Handler {
        private final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the watched activity has been collected, so a late
            // callback then produces no dialog and no caller notification.
            if (mActivity.get() == null) {
                return;
            }
            switch (msg.what) {
                case GET_INFO_SUCCESS:
                    try {
                        okhttp3.Response response = (okhttp3.Response) msg.obj;
                        if (response != null && response.body() != null) {
                            // string() reads the whole body at once, here on the handler thread.
                            // Any parse or read error falls to the catch below, which reports
                            // 20504 and records step 5.
                            String respBody = response.body().string();
                            if (!TextUtils.isEmpty(respBody)) {
                                upgradeResponse = JsonUtil.json2Bean(respBody,
                                        new TypeReference<ServerResponseObject<UpgradeBean>>() {
                                        });
                                MspLog.d(TAG, "download info response:" + upgradeResponse.toString());
                                // On a server-side success the tip flow is reported closed with
                                // 20512 and exeInstall is called. The three failure variants below
                                // each report 20504 and free the status.
                                if (upgradeResponse.isSuccess()) {
                                    BaseSdkAgent.getInstance().notifyDownloadDialogDismiss(20512);
                                    exeInstall(CALL_INSTALL_FROM_GET_INFO);
                                } else {
                                    MspLog.e(TAG, "get info suc, but upgradeResponse is failed.");
                                    finish(2, "获取版本信息失败2");

                                    BaseSdkAgent.getInstance().notifyInnerCallback(request,
                                            Response.create(20504, "App install fail",
                                                    Response.class));
                                    BaseSdkAgent.getInstance().notifyDownloadDialogDismiss(20504);
                                    BaseSdkAgent.setAppDownGuideStatus((byte) -1);
                                }
                            } else {
                                MspLog.e(TAG, "get info suc, response body is empty.");
                                finish(2, "获取版本信息失败2");
                                BaseSdkAgent.getInstance().notifyInnerCallback(request,
                                        Response.create(20504, "App install fail",
                                                Response.class));
                                BaseSdkAgent.getInstance().notifyDownloadDialogDismiss(20504);
                                BaseSdkAgent.setAppDownGuideStatus((byte) -1);
                            }
                        } else {
                            finish(2, "获取版本信息失败2");
                            BaseSdkAgent.getInstance().notifyInnerCallback(request,
                                    Response.create(20504, "App install fail",
                                            Response.class));
                            BaseSdkAgent.getInstance().notifyDownloadDialogDismiss(20504);
                            BaseSdkAgent.setAppDownGuideStatus((byte) -1);
                        }
                    } catch (Exception e) {
                        BaseSdkAgent.setAppDownGuideStatus((byte) -1);
                        MspLog.e(TAG, e.getMessage());
                        BaseSdkAgent.getInstance().notifyInnerCallback(request,
                                Response.create(20504, "App install fail",
                                        Response.class));
                        BaseSdkAgent.getInstance().notifyDownloadDialogDismiss(20504);
                        finish(5, "安装异常2 == " + e.getMessage());
                    }
                    break;
                // Only the caller notification happens here; the network callback already reset
                // the status and recorded step 2.
                case GET_INFO_FAIL:
                    BaseSdkAgent.getInstance().notifyInnerCallback(request,
                            Response.create(20504, "App install fail",
                                    Response.class));
                    BaseSdkAgent.getInstance().notifyDownloadDialogDismiss(20504);
                    break;
                // The first progress message also creates and shows the progress dialog.
                case DOWNLOADING:
                    showProgressDialog();
                    int progress = (int) msg.obj;
                    if (mRingTypeProgressBar != null) {
                        mRingTypeProgressBar.setProgress(progress);
                    }
                    String progressText = mActivity.get().getResources().getString(R.string.tx_download_progress_tips);
                    if (mTvProgress != null) {
                        // The resource string is used as a format pattern with ".." appended, and
                        // the argument is progress plus "%". Example: progress 45 passes "45%"
                        // into the pattern.
                        mTvProgress.setText(String.format(progressText + "..", progress + "%"));
                    }
                    break;
                // Downloaded files get no separate verify step here; exeInstall re-checks msp.apk
                // by MD5 and shows the verify-fail dialog on a mismatch.
                case DOWNLOAD_SUCCESS:
                    dismissProgressDialog();
                    try {
                        exeInstall(CALL_INSTALL_FROM_DOWN_SUC);
                    } catch (Exception e) {
                        MspLog.e(TAG, e.getMessage());
                        BaseSdkAgent.getInstance().notifyInnerCallback(request,
                                Response.create(20504, "App install fail",
                                        Response.class));
                        BaseSdkAgent.getInstance().notifyDownloadDialogDismiss(20504);
                        finish(5, "安装异常1 = " + e.getMessage());
                        // download success but install failed
                        BaseSdkAgent.setAppDownGuideStatus((byte) -1);
                    }
                    break;
                // onDownloadFailed already reset the status and recorded step 3; this branch only
                // shows a toast and notifies the caller with 20504.
                case DOWNLOAD_FAIL:
                    dismissProgressDialog();
                    int errorCode = (int) msg.obj;
                    MspLog.e(TAG, "down errorCode : " + errorCode);
                    String tip;
                    // Error code 1 picks the tx_insuff_storage_space text, 2 picks
                    // tx_download_cancel, and 4 picks tx_download_url_error; every other code
                    // shows the generic tx_download_fail text.
                    if (errorCode == 1) {
                        tip = mActivity.get().getResources().getString(R.string.tx_insuff_storage_space);
                        mActivity.get().getResources().getString(R.string.tx_mobile_out_memory);
                    } else if (errorCode == 2) {
                        tip = mActivity.get().getResources().getString(R.string.tx_download_cancel);
                        mActivity.get().getResources().getString(R.string.tx_manual_cancel);
                    } else if (errorCode == 4) {
                        tip = mActivity.get().getResources().getString(R.string.tx_download_url_error);
                    } else {
                        tip = mActivity.get().getResources().getString(R.string.tx_download_fail);
                    }
                    SafeToast.setText(mContext, tip);
    
                    BaseSdkAgent.getInstance().notifyInnerCallback(request,
                            Response.create(20504, "App install fail",
                                    Response.class));
                    BaseSdkAgent.getInstance().notifyDownloadDialogDismiss(20504);
                    break;
                case DOWNLOAD_NO_NETWORK_CONNECTED:
                    BaseSdkAgent.getInstance().notifyInnerCallback(request,
                            Response.create(20504, "no network",
                                    Response.class));
                    BaseSdkAgent.getInstance().notifyDownloadDialogDismiss(20504);
                    break;
                // Posted by every cancel path: the dialog buttons, the back keys and the progress
                // dialog's cancel button. It reports 20505 to the caller.
                case DOWNLOAD_CANCEL:
                    BaseSdkAgent.getInstance().notifyInnerCallback(request,
                            Response.create(20505, "App install fail",
                                    Response.class));
                    BaseSdkAgent.getInstance().notifyDownloadDialogDismiss(20505);
                    break;
                // msg.obj carries the absolute path of the verified msp.apk, set in exeInstall's
                // background task.
                case APP_APK_VERIFY_SUCCESS:
                    String path = (String) msg.obj;
                    installExistApk(path);
                    break;
                case APP_APK_VERIFY_FAIL:
                    showVerifyFailDialog();
                    break;
                // A stale cached APK failed verification before any download. The URL and MD5 come
                // in the bundle, and the download is started from this handler thread.
                case IS_CALL_INSTALL_FROM_GET_INFO:
                    Bundle bundle = msg.getData();
                    String urlPath = bundle.getString("URL");
                    String md5Str = bundle.getString("MD5");
                    downloadApp(urlPath, md5Str);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets the status even when the dialog is not showing, so both the cancel and the back path
     * free a new run.
     */
    private void dismissVerifyFailDialog() {
        BaseSdkAgent.setAppDownGuideStatus((byte) -1);
        if (verifyFailDialog != null && verifyFailDialog.isShowing() && checkActivity()) {
            verifyFailDialog.dismiss();
        }
    }

    /**
     * Confirm retries with the URL and MD5 already fetched, with no new info request, so
     * upgradeResponse must still hold data. Touches outside the dialog do not close it, which
     * leaves only the button and back-key paths.
     */
    private void createVerifyFailDialog() {
        if (getActivity() == null) {
            return;
        }
        String title = getActivity().getResources().getString(R.string.tx_verify_fail);
        String confirmText = getActivity().getResources().getString(R.string.tx_sure);
    
        MspLog.d(TAG, "show app apk verify fail dialog");
    
        verifyFailDialog = new CommonDialog(getActivity(),
                title, null, confirmText, false, new OnCallback() {
            @Override
            public void cancel() {
                dismissVerifyFailDialog();
                Message message = Message.obtain(mHandler);
                message.what = DOWNLOAD_CANCEL;
                mHandler.sendMessage(message);
                finish(4, "验证apk弹窗取消");
            }
        
            @Override
            public void confirm() {
                String url = upgradeResponse.getData().getUrl();
                String md5 = upgradeResponse.getData().getMd5();
                downloadApp(url, md5);
            }
        });
    
        verifyFailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissVerifyFailDialog();
                    Message message = Message.obtain(mHandler);
                    message.what = DOWNLOAD_CANCEL;
                    mHandler.sendMessage(message);
                    finish(4, "验证apk弹窗取消");
                    return true;
                }
                return false;
            }
        });

        verifyFailDialog.setCanceledOnTouchOutside(false);

    }


    /**
     * Reuses msp.apk if it exists in the download dir; otherwise downloadApp is called straight
     * away. The MD5 check runs on ThreadExecutor, because hashing an APK is too slow for the
     * handler thread. The result comes back as a message.
     */
    private void exeInstall(byte from) {
        String md5 = upgradeResponse.getData().getMd5();
        File file = new File(mMspApkDownPath, "msp.apk");
        MspLog.d(TAG, "verify apk start:" + System.currentTimeMillis());
        String url = upgradeResponse.getData().getUrl();
        if (file.exists()) {
            MspLog.d(TAG, "MSP APK exists");
            Runnable verifyApkTask = new Runnable() {
                @Override
                public void run() {
                    // Each outcome deletes a mismatching file before going on, so the next
                    // exeInstall on this path starts a download instead of finding the same bad
                    // copy.
                    boolean isVerifySuccessful = Md5Helper.verifyApkRightful(mContext, file, md5);
                    Message message;
                    // verify apk
                    if (isVerifySuccessful) {
                        MspLog.d(TAG, "verify apk end:" + System.currentTimeMillis());
                        MspLog.d(TAG, "app apk verify successfully");
                        message = Message.obtain(mHandler);
                        message.what = APP_APK_VERIFY_SUCCESS;
                        message.obj = file.getAbsolutePath();
                    } else if (from == CALL_INSTALL_FROM_GET_INFO) {
                        if (file.exists() && file.isFile()) {
                            file.delete();
                        }

                        message = Message.obtain(mHandler);
                        message.what = IS_CALL_INSTALL_FROM_GET_INFO;

                        Bundle bundle = new Bundle();
                        bundle.putString("URL", url);
                        bundle.putString("MD5", md5);
                        message.setData(bundle);
                    } else {
                        // This branch is reached only when from is CALL_INSTALL_FROM_DOWN_SUC,
                        // that is, a just-downloaded APK did not match.
                        MspLog.d(TAG, "app apk verify failed");
                        if (file.exists() && file.isFile()) {
                            file.delete();
                        }
                        message = Message.obtain(mHandler);
                        message.what = APP_APK_VERIFY_FAIL;
                    }
                    mHandler.sendMessage(message);
                }
            };
            // The task captures file, md5 and url at call time, so a later change to
            // upgradeResponse does not affect this check.
            ThreadExecutor.getInstance().execute(verifyApkTask);
        } else {
            MspLog.d(TAG, "app apk no exists need download");
            downloadApp(url, md5);
        }
    }
  
    /**
     * Launches the system installer for the verified APK. It then stores request on the receiver
     * as pendingRequest, records step 5 and frees the status. A null URI returns early; the
     * unknown-provider case has already reported failure, while a rejected file is only logged.
     */
    private void installExistApk(String path) {
        MspLog.d(TAG, "install exist apk");
    
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // mContext is the application context, and starting an activity from a non-activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The helper also adds FLAG_GRANT_READ_URI_PERMISSION to the intent, so the installer can
        // read the content URI.
        Uri apkUri = createApkUriNoLessThanAndroidN(file, intent);
        if (apkUri == null) {
            return;
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            apkUri = createApkUriNoLessThanAndroidN(file, intent);
            if (apkUri == null) {
                return;
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            mContext.startActivity(intent);
            MspLog.e(TAG, e.getMessage());
        }
        // 存储请求信息
        if (mBizImpl != null) {
            // pendingRequest is set only when the receiver exists; otherwise nothing keeps the
            // request after the installer is launched.
            Request request = this.request;
            InstallAppReceiver receiver = mBizImpl.receiver;
            if (receiver != null) {
                receiver.pendingRequest = request;
            }
        }
        finish(5, "安装启动");
        BaseSdkAgent.setAppDownGuideStatus((byte) -1);
    }

    /**
     * download app apk
     */
    private void downloadApp(String urlPath, String md5) {
        // Also closes the tip dialog, since a download replaces the prompt with the progress
        // dialog. Status 2 is set right after the task is queued; the first DOWNLOADING message
        // will show the progress dialog.
        try {
            dismissInstallTipDialog();
            // DownloadManager refuses a duplicate URL that is already queued. Here the second
            // request just records step 3 and leaves the running download alone.
            if (DownloadManager.get().isUrlInCallQueue(urlPath)) {
                MspLog.w(TAG, "downloadApp, url is UrlInCallQueue");
                finish(3, "下载中");
                return;
            }
            // Note the argument order: the MD5 goes in as performDownload's fileName and the URL
            // as its url.
            Runnable downloadTask = () -> performDownload(md5, urlPath);
            ThreadExecutor.getInstance().execute(downloadTask);
            BaseSdkAgent.setAppDownGuideStatus((byte) 2);
        } catch (Exception e) {
            MspLog.e(TAG, "downloadApp: " + e.getMessage());
            finish(3, "下载异常");
            BaseSdkAgent.setAppDownGuideStatus((byte) -1);
        }
    }

    /**
     * perform download
     */
    private void performDownload(String fileName, String url) {
        // Runs on a ThreadExecutor thread. First it removes any msp.apk left directly in the cache
        // dir, which is a different file from mMspApkDownPath/msp.apk.
        String basePath = mContext.getCacheDir().getPath();
        File file = new File(basePath, "msp.apk");
        if (file.exists()) {
            file.delete();
        }
        // clear
        if (!TextUtils.isEmpty(fileName) && !new File(mMspApkDownPath, fileName).exists()) {
            // When a non-empty fileName (the MD5) has no file of that name in the download dir,
            // the dir is emptied first, so files from an earlier version do not pile up. The
            // separator is appended before the path is wrapped in a File.
            String path = mMspApkDownPath;
            if (!path.endsWith(File.separator)) {
                path += File.separator;
            }
            File datas = new File(path);
            if (datas.exists() && datas.isDirectory()) {
                File[] files = datas.listFiles();
                for (File temp : files) {
                    temp.delete();
                }
            }
        }
        long startTimeStamp = System.currentTimeMillis();
        // Arguments are the context, the URL, the target dir, the MD5 as fileName and "msp.apk".
        // The listener methods run on the download thread and only post messages to mHandler, so
        // every UI change happens in MyHandler.
        DownloadManager.get().download(mContext, url, mMspApkDownPath, fileName, "msp.apk",
                new DownloadManager.OnDownloadListener() {
            @Override
            public void onDownloading(int progress) {
                Message message = Message.obtain(mHandler);
                message.what = DOWNLOADING;
                message.obj = progress;
                mHandler.sendMessage(message);
            }

            @Override
            public void onDownloadSuccess() {
                Message message = Message.obtain(mHandler);
                message.what = DOWNLOAD_SUCCESS;
                mHandler.sendMessage(message);
                MspLog.d(TAG, "download MSP APK success");
            }

            @Override
            public void onDownloadFailed(int errCode, String msg) {
                Message message = Message.obtain(mHandler);
                message.what = DOWNLOAD_FAIL;
                message.obj = errCode;
                mHandler.sendMessage(message);
                MspLog.e(TAG, msg);

                // The failure path frees the status and records step 3 with elapsed milliseconds
                // and the message. Example: a failure after 1500 ms records "cost = 1500".
                BaseSdkAgent.setAppDownGuideStatus((byte) -1);
                finish(3, "下载失败 cost = " + (System.currentTimeMillis() - startTimeStamp) + " ==msg=" + msg);
            }
        });
    }
  
    /**
     * Leaves the dialog in place when the activity is already destroyed, because dismissing a
     * window that is gone fails. Otherwise the field is set to null so the next DOWNLOADING
     * message builds a new dialog.
     */
    private void dismissProgressDialog() {
        Activity activity = getActivity();
        if (downloadDialog != null && downloadDialog.isShowing() && checkActivity()) {
            if (activity != null && activity.isDestroyed()) {
                return;
            }
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside touch, so tv_cancel is the only way out.
     * That button posts DOWNLOAD_CANCEL, which reports 20505 to the caller.
     */
    private void showProgressDialog() {
        if (!checkActivity()) {
            return;
        }
        if (downloadDialog == null && getActivity() != null) {
            downloadDialog = new Dialog(getActivity(), R.style.custom_dialog);
            downloadDialog.setCancelable(false);
            View contentView = View.inflate(getActivity(), R.layout.dialog_download, null);
            downloadDialog.setContentView(contentView);
            mTvProgress = contentView.findViewById(R.id.tv_progress);
            mRingTypeProgressBar = contentView.findViewById(R.id.download_progress);
            mTvCancel = contentView.findViewById(R.id.tv_cancel);
            mTvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With info present the download is cancelled by its URL and the dialog is
                    // left open here; without info nothing is downloading, so the dialog is
                    // dismissed directly.
                    if (upgradeResponse != null && upgradeResponse.getData() != null) {
                        String url = upgradeResponse.getData().getUrl();
                        DownloadManager.get().cancel(url);
                    } else {
                        dismissProgressDialog();
                    }

                    Message message = Message.obtain(mHandler);
                    message.what = DOWNLOAD_CANCEL;
                    mHandler.sendMessage(message);
                }
            });
        }
        Activity activity = getActivity();
        if (downloadDialog != null && !downloadDialog.isShowing() && activity != null) {
            downloadDialog.show();
        }
    }

    /**
     * Provider type 2 uses the authority package + ".MspFileProvider" and type 3 uses package +
     * ".fileProvider". Any other type yields null, the scan is skipped, and mAppPath stays the
     * cache dir.
     */
    private void checkApkDownPath() {

        int providerType = BaseSdkAgent.getInstance().getProviderType();
        String authority = null;
        if (providerType == 2) {
            authority = mContext.getPackageName() + ".MspFileProvider";
        } else if (providerType == 3) {
            authority = mContext.getPackageName() + ".fileProvider";
        }

        // The APK must sit under a root that this provider declares; otherwise
        // FileProvider.getUriForFile throws IllegalArgumentException when the installer URI is
        // built.
        scanProviderPaths(authority);
        String targetFilePath = getMspApkDownPath();
        if (targetFilePath != null) {
            mAppPath = targetFilePath;
        }
    }

    /**
     * Parses the provider's paths XML into mPathsMap. Both thrown IllegalArgumentExceptions fall
     * into the catch below, so a missing provider or missing meta-data only logs, and the map
     * keeps what it held before.
     */
    private void scanProviderPaths(String targetAuthority) {
        if (TextUtils.isEmpty(targetAuthority)) {
            return;
        }
        XmlResourceParser in = null;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ProviderInfo provider = packageManager
                    .resolveContentProvider(targetAuthority, PackageManager.GET_META_DATA);

            if (provider == null) {
                throw new IllegalArgumentException(
                        "Couldn't find meta-data for provider with authority " + targetAuthority);
            }

            in =
                    provider.loadXmlMetaData(mContext.getPackageManager(), META_DATA_FILE_PROVIDER_PATHS);

            if (in == null) {
                throw new IllegalArgumentException(
                        "Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
            }

            int type;
            // Only start tags are looked at. Unknown element names leave target null and add no
            // entry.
            while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    final String tag = in.getName();
                    final String name = in.getAttributeValue(null, ATTR_NAME);
                    final String path = in.getAttributeValue(null, ATTR_PATH);
                    File target = null;
                    if (TAG_ROOT_PATH.equals(tag)) {
                        target = DEVICE_ROOT;
                    } else if (TAG_FILES_PATH.equals(tag)) {
                        target = mContext.getFilesDir();
                    } else if (TAG_CACHE_PATH.equals(tag)) {
                        target = mContext.getCacheDir();
                    } else if (TAG_EXTERNAL.equals(tag)) {
                        target = Environment.getExternalStorageDirectory();
                    } else if (TAG_EXTERNAL_FILES.equals(tag)) {
                        // The external-files, external-cache and external-media entries use the
                        // first returned volume and are skipped when the array is empty.
                        File[] externalFiles = ContextCompat.getExternalFilesDirs(mContext, null);
                        if (externalFiles.length > 0) {
                            target = externalFiles[0];
                        }
                    } else if (TAG_EXTERNAL_CACHE.equals(tag)) {
                        File[] externalFiles = ContextCompat.getExternalCacheDirs(mContext);
                        if (externalFiles.length > 0) {
                            target = externalFiles[0];
                        }
                    } else if (TAG_EXTERNAL_MEDIA.equals(tag)) {
                        File[] externalFiles = mContext.getExternalMediaDirs();
                        if (externalFiles.length > 0) {
                            target = externalFiles[0];
                        }
                    }
                    // The path attribute is appended to the base directory. Example: cache-path
                    // path="apk/" maps to cacheDir/apk, and a missing path attribute maps to the
                    // bare base directory.
                    if (target != null) {
                        // keyed by tag, looked up in getMspApkDownPath
                        mPathsMap.put(tag, buildPath(target, path).getPath());
                    }
                }
            }
        } catch (Exception e) {
            MspLog.e(TAG, "scanProviderPaths: " + e.getMessage());
        } finally {
            // The parser holds a resource, so it is closed in finally, whether parsing finished or
            // threw.
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Joins the segments onto base and skips null ones, so an element without a path attribute
     * resolves to base itself.
     */
    private static File buildPath(File base, String... segments) {
        File cur = base;
        for (String segment : segments) {
            if (segment != null) {
                cur = new File(cur, segment);
            }
        }
        return cur;
    }

    /**
     * Checks path kinds in a fixed order: cache, files, external-files, external-cache,
     * external-media. external-path is used only below API 29 and only when none of these is
     * declared. Returns null when nothing fits.
     */
    private String getMspApkDownPath() {
        String apkDownPath = null;
        if (mPathsMap.containsKey(TAG_CACHE_PATH)) {
            apkDownPath = mPathsMap.get(TAG_CACHE_PATH);
        } else if (mPathsMap.containsKey(TAG_FILES_PATH)) {
            apkDownPath = mPathsMap.get(TAG_FILES_PATH);
        } else if (mPathsMap.containsKey(TAG_EXTERNAL_FILES)) {
            apkDownPath = mPathsMap.get(TAG_EXTERNAL_FILES);
        } else if (mPathsMap.containsKey(TAG_EXTERNAL_CACHE)) {
            apkDownPath = mPathsMap.get(TAG_EXTERNAL_CACHE);
        } else if (mPathsMap.containsKey(TAG_EXTERNAL_MEDIA)) {
            apkDownPath = mPathsMap.get(TAG_EXTERNAL_MEDIA);
        }
        if (apkDownPath == null && Build.VERSION.SDK_INT < 29
                && mPathsMap.containsKey(TAG_EXTERNAL)) {
            apkDownPath = mPathsMap.get(TAG_EXTERNAL);
        }
        return apkDownPath;
    }
  
    /**
     * Builds the install URI with the same authority rule as checkApkDownPath, so the file has to
     * lie under one of that provider's declared roots. For an unknown provider type it reports
     * 20504 and records step 5 itself.
     */
    private Uri createApkUriNoLessThanAndroidN(File file, Intent intent) {
        Uri apkUri = null;
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        int providerType = BaseSdkAgent.getInstance().getProviderType();
        if (providerType == 2) {
            try {
                apkUri = FileProvider.getUriForFile(mContext,
                        mContext.getPackageName() + ".MspFileProvider", file);
            } catch (IllegalArgumentException e) {
                MspLog.e(TAG, e.getMessage());
            }
        } else if (providerType == 3) {
            try {
                apkUri =
                        FileProvider.getUriForFile(mContext, mContext.getPackageName()
                                + ".fileProvider", file);
            } catch (IllegalArgumentException e) {
                MspLog.e(TAG, e.getMessage());
            }
        } else {
            BaseSdkAgent.setAppDownGuideStatus((byte) -1);
            BaseSdkAgent.getInstance().notifyInnerCallback(request,
                    Response.create(20504, "App install fail",
                            Response.class));
            finish(5, "安装失败 ==provider异常");
        }
        if (apkUri != null) {
            MspLog.d(TAG, "FileProvider:" + apkUri.getAuthority());
        }
        return apkUri;
    }

    private Uri createApkUriNormal(File apkFile) {
        String[] paths = "/msp_apk".split("/");
        if (paths != null && paths.length >= 2) {
            apkFile.setReadable(true, false);
            apkFile.setExecutable(true, false);
            //父文件逐步给读取权限
            File parentFile = apkFile;
            for (int i = 0; i < paths.length - 1; i++) {
                parentFile.getParentFile().setReadable(true, false);
                parentFile.getParentFile().setExecutable(true, false);
                parentFile = parentFile.getParentFile();
            }
        }
        return Uri.fromFile(apkFile);
    }

    /**
     * Only records a statistic: the step number and the reason, together with the package name and
     * biz number taken from request. It neither closes dialogs nor ends the flow. It needs
     * request, which showDownloadDialog sets.
     */
    private void finish(int step, String rsn) {
        if (mContext == null) {
            return;
        }
        // Both fields default to empty strings when the base request is missing.
        String pkgName = "";
        if (request.getBaseRequest() != null) {
            pkgName = request.getBaseRequest().getAppPackageName();
        }
        String bizNo = "";
        if (request.getBaseRequest() != null) {
            bizNo = request.getBaseRequest().getBizNo();
        }
        DownloadBean bean = StatHelper.createDownloadBean(mContext, pkgName, bizNo);
        bean.step = step;
        // Steps below 100 are shifted into the 200 range while the retention dialog is active.
        // Example: a no-network confirm from the retention dialog records 1 + 200 = 201, while 101
        // stays 101.
        if (currentIsRetentionDialog && bean.step < 100) {
            bean.step = bean.step + 200;
        }
        bean.rsn = rsn;
        StatHelper.onDownload(mContext, bean);
    }
}
