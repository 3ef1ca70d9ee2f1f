package co.lujun.androidtagview;

import android.content.Context;
import android.widget.TextView;

/**
 * Replacement for the androidtagview tag (no registry serves the library): one tag's text, with
 * the click listener the container reports to.
 */
public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    public TagView(Context context, String text) {
        super(context);
        setText(text);
        setPadding(24, 12, 24, 12);
        setTextColor(0xFF3D3D3D);
        setBackgroundColor(0xFFE6F4EE);
    }
}
