/*
 * Shows a popup with two choices that closes only through them and reports the choice to the
 * caller via the result intent. Both choices finish with RESULT_OK; only the image adds the
 * MoveSite extra set to true, so the caller has to check that extra to tell them apart. The window
 * width is set to 83% of the display width.
 */
package com.bratevia.launcher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratevia.launcher.R;

public class ServiceFinishPopupActivity extends AppCompatActivity {
    public static final String INTENT_EXTRA_RESULT_MOVE_SITE = "MoveSite";
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int resId = v.getId();
            if (resId == R.id.image) {
                Intent intent = new Intent();
                intent.putExtra(INTENT_EXTRA_RESULT_MOVE_SITE, true);
                setResult(Activity.RESULT_OK, intent);
                finish();

            } else if (resId == R.id.txtFinish) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_service_finish_popup);

        initView();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the popup closes only through its buttons.
    }

    private void initView() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Truncates to whole pixels; a 1080-pixel-wide display gives 1080 × 0.83 = 896.4, so 896.
        getWindow().getAttributes().width = (int)(point.x * 0.83) ;

        findViewById(R.id.txtFinish).setOnClickListener(clickListener);
        ImageView image = findViewById(R.id.image);
        image.setOnClickListener(clickListener);
    }
}
