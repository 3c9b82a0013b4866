/*
 * Downloads a study-hours PDF for the stored user and the plan year passed in, shows progress,
 * then closes itself and opens the file in MuPDFActivity. startDownload builds the URL and the
 * local path. DownloadTask streams the bytes on a background thread and reports counts through
 * publishProgress. onDownloadDone, on the UI thread, either shows an error or opens the PDF.
 * localPath is shared by the activity and the task, so it must be set before the task executes.
 */
package com.beltavan.itlms.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.beltavan.itlms.R;
import com.beltavan.itlms.base.BaseActivity;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.config.AppConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class StudyHourDetaiActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView progressText;
    private TextView stopText;
    private TextView fileSizeText;
    private String planYear;
    private String localPath;
    private String downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        addContentLayout(R.layout.study_hour_detail_activity);

        setTitleText("学时详情");

        // planYear becomes part of both the download URL and the saved file name.
        planYear= (String)getIntentData();

        progressBar=(ProgressBar)findViewById(R.id.progress_hour_detail);
        progressText=(TextView)findViewById(R.id.tv_down_progress);
        stopText=(TextView)findViewById(R.id.tv_down_stop);
        fileSizeText=(TextView)findViewById(R.id.tv_pdf_file_size);

        startDownload();
    }

    @Override
    protected void initData() {

    }
    private void startDownload() {
        downloadUrl=ApiUrls.studyHoursDownloadUrl+"?userId="+app.getStringPref(AppConstants.userIdKey,"")+"&planYear="+planYear;
        Log.e("downPath",downloadUrl);
        localPath=getLocalPath();
        // A null path means external storage is not mounted; the download is skipped and a message
        // is shown instead.
        if (localPath == null) {
            stopText.setText(R.string.toast_close_USB);
            return;
        }
        new DownloadTask().execute(downloadUrl);
    }

    // 关闭当前页面并打开下载好的PDF
    private void openPdf() {
        // finish only marks the activity to close. The lines after it still run, so the viewer
        // starts and this page leaves the back stack.
        finish();

        // The path is recomputed rather than read from localPath; for the same user and year both
        // give the same file.
        Uri uri = Uri.parse(this.getLocalPath());
        Intent intent = new Intent(this, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    // 获取文件的本地路径
    private String getLocalPath() {
        String filePath = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File outDir = new File(AppConstants.downloadDirPath);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            // userId and planYear are joined with no separator, e.g. user u1 and year y1 give
            // downloadDirPath/u1y1.pdf.
            filePath = AppConstants.downloadDirPath + "/" +app.getStringPref(AppConstants.userIdKey,"")+planYear + ".pdf";
        }
        return filePath;
    }

    class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return download(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadDone(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            onDownloadProgress(progress);
        }

        protected String download(String... params) {
            // 将需要下载的pdf url地址作为下载进程的参数传入
            try {
                // params[0] is the URL handed to execute in startDownload.
                URL url = new URL(params[0]);
                int length;
                byte[] buffer = new byte[8 * 1024];

                // 远程连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 获取文件大小
                int fileLength = conn.getContentLength();
                // 返回的http状态码
                int responseCode= conn.getResponseCode();
                Log.e("fileLength",""+fileLength);
                Log.e("code",""+responseCode);

                // The body is read through a second stream from url.openStream. From conn, the
                // length is used for progress and the status code only for logging.
                BufferedInputStream bis = new BufferedInputStream(url.openStream());
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(localPath));

                // 记录已下载大小
                int count = 0;
                // Each chunk of up to 8 KB is written, then the running total is published
                // together with the total length, which is -1 when the server gives none.
                while ((length = bis.read(buffer)) > -1) {
                    bos.write(buffer, 0, length);
                    count += length;
                    publishProgress(new Integer[]{ count, fileLength});
                }
                bos.flush();
                bos.close();
                return localPath;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after the background work; a non-null result is the saved file's
         * path.
         */
        protected void onDownloadDone(String result) {
            super.onPostExecute(result);
            if (result == null) {
                stopText.setText(R.string.dialog_network_error);
                return;
            }
            stopText.setText("下载成功");
            progressText.setText("100%");
            progressBar.setProgress(100);
            openPdf();
        }

        protected void onDownloadProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            // 文件大小未知时, 显示内容未知的进度条
            if (progress[1] < 0) {
                progressBar.setIndeterminate(true);
                return;
            }
            // 显示文件大小
            fileSizeText.setText(progress[1]/1000+"kb");
            // 更新下载百分比和进度条
            progressText.setText((progress[0] * 100/ progress[1]) + "%");
            // The percentage uses integer division, e.g. 4096 of 8192 bytes gives 50. The size
            // label divides by 1000, so 8192 bytes shows 8kb.
            progressBar.setProgress(progress[0] * 100 / progress[1]);
            // 设为true时, 内容未知的进度条
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
        }
    }


}
