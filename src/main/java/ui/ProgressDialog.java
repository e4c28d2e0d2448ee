package ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * A download's progress: a horizontal bar and its percent.
 */
public class ProgressDialog extends AlertDialog {

    private final ProgressBar bar;
    private final TextView percent;

    public ProgressDialog(Context context) {
        super(context);
        setTitle("Downloading");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        layout.addView(bar);
        percent = new TextView(context);
        layout.addView(percent);
        setView(layout);
        updateProgress(0);
    }

    public void updateProgress(int progress) {
        bar.setProgress(progress);
        percent.setText(progress + "%");
    }
}
