package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

import pojo.ModelVideos;
import utils.AppUtils;

/**
 * What a downloaded video is for: type 1 keeps it, 2 shares it to WhatsApp, 3 shares it through
 * a chooser.
 */
public class DownloadHelper {

    public static final String WHATSAPP = "com.whatsapp";

    /**
     * False, with a message, when the type's target app is missing.
     */
    public static boolean isAvailable(Context context, int type) {
        if (type != 2)
            return true;
        try {
            context.getPackageManager().getPackageInfo(WHATSAPP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            AppUtils.toast(context, "WhatsApp is not installed");
            return false;
        }
    }

    public static void handleVideo(Context context, ModelVideos video, int type) {
        File file = AppUtils.getDownloadedFile(video);
        if (type == 1) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_TEXT, video.title);
        if (type == 2)
            intent.setPackage(WHATSAPP);
        else
            intent = Intent.createChooser(intent, "Share video");
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
