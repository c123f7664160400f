/*
 * A white, centred, vertical container that can show an error message with an image above it,
 * sized from dimensions the caller passes in. After every layout request it also measures and lays
 * itself out again at its current size.
 */
package optional.rn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.ttgame.module.rn.impl.R;

public class LoadErrorView extends LinearLayout {
    public LoadErrorView(Context context) {
        super(context);

        initView();
    }

    public LoadErrorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public LoadErrorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);
        this.setBackgroundColor(Color.WHITE);
    }

    /**
     * The image is a square half the shorter side, found by a one-bit shift; for example, 1080 by
     * 1920 gives 540 by 540. Each call adds another TextView, so repeated calls stack messages.
     */
    public void showErrorView(int width, int height) {
        int drawableWidth = 0;
        if (width < height) {
            drawableWidth = width >> 1;
        } else {
            drawableWidth = height >> 1;
        }
        TextView textView = new TextView(getContext());
        textView.setText("load resource error, please try again");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setPadding(dpToPx(getContext(), 20), 0, dpToPx(getContext(), 20), 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(android.R.color.black));
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.sign_paper_error);
        drawable.setBounds(0, 0, drawableWidth, drawableWidth);
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setCompoundDrawablePadding(dpToPx(getContext(), 20));
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER;
        this.addView(textView, p);
    }

    /**
     * After the normal request, a posted task measures with the current width and height as exact
     * specs and lays out at the current bounds, so the view settles at its present size on a later
     * main-loop turn.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();

        post(new Runnable() {
            @Override
            public void run() {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        });
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 15 dp at density
     * 1.5 is 22.5 and becomes 23. A null context gives 0.
     */
    private int dpToPx(Context context, float dp) {
        if (context != null) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
        return 0;
    }
}
