/*
 * Checks a server for a newer app version when the service starts, offers it in a system-level
 * dialog, downloads the chosen APK to external storage and starts the package installer only if
 * the file's package name and signatures match the running app. onStart posts a Volley request
 * whose response is decoded, parsed into VesionUpdateEntity and stored in versionInfo. A
 * MSG_SHOW_UPDATE message then hands control to the handler, which compares versions and shows the
 * dialog. Accepting runs downloadApk on a new thread, which drives the shared progressDialog,
 * calls installApk and reports completion or failure back through the handler. context is assigned
 * in onStart, so each later step relies on onStart having run first.
 */
package com.beltavan.itlms.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.beltavan.itlms.R;
import com.beltavan.itlms.decode.StringDecoder;
import com.beltavan.itlms.base.ApplicationVar;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.util.JsonUtils;
import com.beltavan.itlms.entitiy.VesionUpdateEntity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class DownApkService extends Service {

    /**
     * Set to the service itself in onStart; used for toasts, dialogs, package lookups and starting
     * the installer.
     */
    private Context context;
    private Handler handler;
    /**
     * Holds the data from the last response whose code was "00"; read on the handler thread when
     * MSG_SHOW_UPDATE arrives.
     */
    private VesionUpdateEntity.VesionUpdateInfo versionInfo;

    /**
     * Message codes for the handler: the positive ones mark steps of the normal path, the negative
     * ones failures.
     */
    private final int MSG_SHOW_UPDATE = 100;
    private final int MSG_NETWORK_ERROR = -1;
    private final int MSG_DOWNLOAD_DONE = 200;
    private final int MSG_DOWNLOAD_ERROR = -2;

    /**
     * Created only when the user accepts an update; onStart checks it, so once a download dialog
     * exists in this service instance, further starts send no new version request.
     */
    private ProgressDialog progressDialog = null;


    public DownApkService() {

        // A Handler built without a Looper binds to the thread that constructs the service, so
        // messages sent from the download thread are handled there, where dialogs and toasts can
        // be shown.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_UPDATE:
                        // A missing versionInfo, or a version that is not newer than the installed
                        // one, ends the check with no dialog.
                        if (versionInfo != null) {
                            String newVersionCode = versionInfo.versionName;
                            String downloadAddress = versionInfo.downloadAddress;
                            String message = versionInfo.content;
                            if (isNewerVersion(newVersionCode)) {
                                showUpdateDialog(newVersionCode, downloadAddress, message);
                            }
                        }
                        break;
                    case MSG_NETWORK_ERROR:
                        Toast.makeText(context, R.string.dialog_network_error, Toast.LENGTH_LONG).show();
                        break;
                    // Only closes the progress dialog; the download thread starts installation
                    // itself right after sending this.
                    case MSG_DOWNLOAD_DONE:
                        progressDialog.cancel();
                        break;
                    case MSG_DOWNLOAD_ERROR:
                        progressDialog.cancel();
                        Toast.makeText(context, "下载出错", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // context must be assigned before any handler message is processed, since every handler
        // branch and dialog uses it.
        super.onStart(intent, startId);
        context = this;
        if (progressDialog == null) {
            StringRequest volleyRequest = new StringRequest(Request.Method.POST, ApiUrls.androidInfoUrl, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);

                }

                public void handleResponse(String json) {
                    // A null or empty body is ignored; otherwise it goes through
                    // StringDecoder.decode before JSON parsing, and only response code "00" stores
                    // the data and signals the handler.
                    if (json != null && !"".equals(json)) {
                        json = StringDecoder.decode(json);
                        VesionUpdateEntity entity = JsonUtils.fromJson(json, VesionUpdateEntity.class);
                        String code = entity.responseCode;
                        if (code != null && "00".equals(code)) {
                            versionInfo = entity.responseData;
                            handler.sendEmptyMessage(MSG_SHOW_UPDATE);
                        }
                    }
                }
            }, null);
            // The request runs on the app-wide queue held by ApplicationVar; Volley delivers the
            // listener callback on the main thread.
            ApplicationVar.getInstance().addToRequestQueue(volleyRequest);
        }
    }


    private void showUpdateDialog(final String newVersionCode, final String url, String content) {
        // The message combines the installed version, the offered version and optional change
        // notes, for example current "1.2.0" and new "1.3.0".
        String currentVersion = getCurrentVersion();
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:" + currentVersion);
        sb.append("\n发现新版本:" + newVersionCode + ", 是否更新?");
        // Change notes are appended only when content is neither null nor the empty string.
        if (content != null && !"".equals(content)) {
            sb.append("\n新版本增加：\n" + content);
        }
        Dialog dialog =
                new AlertDialog.Builder(getApplicationContext())
                        .setTitle("示例平台软件更新")
                        .setMessage(sb.toString())
                        .setPositiveButton(R.string.dialog_update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    progressDialog = new ProgressDialog(context);
                                    // Progress and maximum are counted in kilobytes, so the dialog
                                    // reads like "2048 kb/5120 kb".
                                    progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
                                    progressDialog.setTitle(context.getString(R.string.dialog_download_notice));
                                    progressDialog.setMessage(context.getString(R.string.dialog_download_message));
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    // The system-alert window type lets a dialog built from a
                                    // service context appear without an activity; showing it needs
                                    // the overlay permission.
                                    progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                    // The file is written to the root of external storage, so the
                                    // download starts only when that storage is mounted; otherwise
                                    // a toast appears and the progress dialog is never shown.
                                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        progressDialog.show();
                                        downloadApk(url);
                                    } else {
                                        Toast.makeText(context, R.string.toast_close_USB, Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancle_update,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Declining only dismisses the dialog; no download starts.
                                        dialog.cancel();
                                    }
                                }).create();
        // Touching outside does not dismiss it, so the user must choose one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * 下载更新程序APK
     */
    private void downloadApk(final String url) {
        // The file name is the text after the last "/", e.g. "a/b/app.apk" gives "app.apk"; with
        // no "/", lastIndexOf returns -1, so the whole URL is used.
        final String fileName = url.substring(url.lastIndexOf("/") + 1);
        // Network and file I/O run off the main thread; outcomes come back as handler messages.
        new Thread() {
            @Override
            public void run() {
                try {
                    FileOutputStream fos = null;
                    File downloadFile = null;
                    URL apkUrl = new URL(url);
                    HttpURLConnection huc = (HttpURLConnection) apkUrl.openConnection();
                    // getContentLength returns bytes, or -1 when the length is unknown; 5,242,880
                    // bytes gives a maximum of 5120, and -1 divides to 0.
                    long fileSize = huc.getContentLength();
                    progressDialog.setMax((int) (fileSize / 1024));
                    // The data is read through a second request made by openStream, not through
                    // the connection whose length was just read.
                    InputStream bis = new BufferedInputStream(apkUrl.openStream());
                    if (bis != null) {
                        downloadFile = new File(Environment.getExternalStorageDirectory(), fileName);
                        fos = new FileOutputStream(downloadFile);
                        // Progress is set after each chunk to the whole kilobytes written so far,
                        // so 1536 bytes show as 1.
                        byte buf[] = new byte[1024];
                        int numread;
                        long totalLen = 0;
                        while ((numread = (bis.read(buf))) != -1) {
                            fos.write(buf, 0, numread);
                            totalLen += numread;
                            progressDialog.setProgress(((int) (totalLen / 1024)));
                        }
                    }
                    // Closing the stream before installApk ensures all bytes are written before
                    // the signature check reads the file.
                    if (fos != null) {
                        fos.close();
                    }
                    // The done message is sent before installApk, so the dialog closes while the
                    // signature check and installer launch still run on this thread.
                    handler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
                    installApk(downloadFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
                }

            }
        }.start();

    }

    /**
     * 安装新版本程序的APK文件
     */
    private void installApk(File file) {
        // If the file does not exist, nothing happens and no message is sent.
        if (file.exists()) {
            // A mismatched archive is deleted and reported through the same error message as a
            // failed download.
            if (!hasSameSigner(file)) {
                file.delete();
                handler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A file URI with the APK MIME type opens the package installer;
            // FLAG_ACTIVITY_NEW_TASK is required because a service has no activity task to start
            // it in.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 校验APK的包名和签名与当前程序一致
     */
    private boolean hasSameSigner(File file) {
        try {
            // Returns true only when the archive names the same package as this app and both carry
            // the same non-empty set of signatures.
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package.
            if (archiveInfo == null || !packageName.equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archiveInfo.signatures;
            Signature[] installedSigs = installedInfo.signatures;
            if (archiveSigs == null || archiveSigs.length == 0 || installedSigs == null || installedSigs.length == 0) {
                return false;
            }
            // Comparing sets ignores order and duplicates: {A,B} against {B,A} is true, {A}
            // against {A,B} is false.
            return new HashSet<Signature>(Arrays.asList(archiveSigs)).equals(new HashSet<Signature>(Arrays.asList(installedSigs)));
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to look up the installed package counts as a mismatch.
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 与当前版本比较,传入的版本号更大则返回true,否则返回false
     */
    public boolean isNewerVersion(String newVersion) {
        boolean flag = true;
        String currentVersion = getCurrentVersion();
        if (newVersion == null || "".equals(newVersion)) {
            flag = false;
        } else {
            // Parts are compared numerically from left to right, e.g. current "1.2.3" and new
            // "1.3.0": majors are equal, 2 < 3 for the minors, so true. "1.10.0" is newer than
            // "1.9.0", and equal versions give false. Parts after the third are ignored. A part is
            // read only when the earlier parts are equal; a missing part throws
            // ArrayIndexOutOfBoundsException and a non-numeric one NumberFormatException, and
            // neither is caught here.
            String[] version1Array = splitVersion(currentVersion);
            String[] version2Array = splitVersion(newVersion);
            if (Integer.parseInt(version1Array[0]) < Integer.parseInt(version2Array[0])) {
                // 主版本号更大, 保持true
            } else {
                if (Integer.parseInt(version1Array[0]) > Integer.parseInt(version2Array[0])) {
                    flag = false;
                } else {
                    if (Integer.parseInt(version1Array[1]) < Integer.parseInt(version2Array[1])) {
                        Log.d("", "version_2:" + version2Array[1] + "|" + version1Array[1]);
                    } else {
                        if (Integer.parseInt(version1Array[1]) > Integer.parseInt(version2Array[1])) {
                            flag = false;
                        } else {
                            if (Integer.parseInt(version1Array[2]) < Integer.parseInt(version2Array[2])) {
                                Log.d("", "version_3:" + version2Array[2] + "|" + version1Array[2]);

                            } else {
                                flag = false;
                            }
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 版本号格式：x.x.x,以"."进行切分
     */
    public static String[] splitVersion(String realVersion) {
        // split takes a regular expression, so the dot is escaped; trailing empty parts are
        // dropped, e.g. "1.2." gives ["1","2"].
        return realVersion.split("\\.");
    }

    /**
     * 获取当前版本
     */
    private String getCurrentVersion() {
        // Returned when the package lookup throws NameNotFoundException.
        String versionName = "1.0.0";
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }
}
