/*
 * Builds a non-cancelable dialog in code and shows it unless the activity is finishing; callers
 * then pass done and total counts to onProgress or setProgress, which turn them into a whole
 * percentage for both the bar and the text line.
 */
package util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A download's progress dialog: a title, a bar and a line with the label and the percentage.
 */
public final class ProgressDialog {
    public final Dialog dialog;
    public final ProgressBar bar;
    public final TextView text;

    public ProgressDialog(Activity activity, String title) {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle(title);
        dialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 24 dp to pixels; at density 2.0 the padding is 48 px.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView heading = new TextView(activity);
        heading.setText(title);
        heading.setTextSize(18.0f);
        layout.addView(heading);
        bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        layout.addView(bar);
        text = new TextView(activity);
        layout.addView(text);
        dialog.setContentView(layout);
        // Skips show() while the activity is finishing, leaving the dialog built but hidden.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        this.dialog = dialog;
    }

    public final void setProgress(long done, long total, String label) {
        // Integer percent, capped at 100, and 0 when total is zero or negative; 512 of 2048 gives
        // 25, and 3000 of 2048 gives 100.
        int percent = total > 0 ? (int) Math.min(100L, done * 100L / total) : 0;
        bar.setProgress(percent);
        text.setText(label + " " + percent + " %");
    }

    public final void onProgress(long done, long total, String label) {
        setProgress(done, total, label);
    }
}
