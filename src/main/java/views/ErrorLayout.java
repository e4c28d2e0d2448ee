/*
 * Builds its message and Retry button in code, so a layout file only needs to declare the view.
 * Every public setter goes through show(), which sets the text, the Retry visibility and the
 * placement, then makes the view visible. hide() only hides the view.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list's error or empty state: a message and, for errors, a Retry button. Hidden until set.
 */
public class ErrorLayout extends LinearLayout {

    private final TextView message;
    private final Button retry;

    public ErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 24 dp of padding converted by hand: at density 3 that is 72 px.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        addView(message);
        retry = new Button(context);
        retry.setText("Retry");
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(retry, params);
        setVisibility(GONE);
    }

    private void show(String text, boolean withRetry, boolean top) {
        message.setText(text);
        retry.setVisibility(withRetry ? VISIBLE : GONE);
        // top puts the content at the top, centred across, instead of in the middle.
        setGravity(top ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
        setVisibility(VISIBLE);
    }

    public void setError() {
        show("Something went wrong", true, false);
    }

    // at the top, for lists under the profile's header
    public void setErrorTop() {
        show("Something went wrong", true, true);
    }

    public void setErrorNoContentTop(String title) {
        show(title, false, true);
    }

    public void setErrorOnlyTitle(String title) {
        show(title, false, false);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setOnRetryButtonClickListener(View.OnClickListener listener) {
        // The listener attaches even while the button is hidden, so it applies the next time an
        // error with Retry shows.
        retry.setOnClickListener(listener);
    }
}
