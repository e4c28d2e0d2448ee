package helper;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;
import pojo.ModelVideos;
import utils.ApiClient;
import utils.AppUtils;

/**
 * Downloads a video's file to AppUtils.getDownloadedFile, telling the callback (on the main
 * thread) its start, progress in percent and end.
 */
public class DownloadTask {

    public interface Callback {
        void onStart();

        void onProgress(int progress);

        void onComplete(File savedFile, ModelVideos video, int downloadType);

        void onFailure();

        // the progress is over, whatever the outcome
        void onDismiss();
    }

    public static void start(final ModelVideos video, final int downloadType, final Callback callback) {
        File file = AppUtils.getDownloadedFile(video);
        file.getParentFile().mkdirs();
        ApiClient.client.get(video.videoUrl, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (totalSize > 0)
                    callback.onProgress((int) (bytesWritten * 100 / totalSize));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File savedFile) {
                callback.onDismiss();
                callback.onComplete(savedFile, video, downloadType);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File savedFile) {
                // a partial file would count as downloaded
                if (savedFile != null)
                    savedFile.delete();
                callback.onDismiss();
                callback.onFailure();
            }
        });
    }
}
