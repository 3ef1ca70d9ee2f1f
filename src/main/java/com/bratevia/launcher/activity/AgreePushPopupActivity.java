/*
 * Shows a popup asking the user to agree to push notifications and hands the choice back to the
 * caller. Both buttons finish with RESULT_OK and put a boolean under
 * INTENT_EXTRA_RESULT_AGREE_PUSH, so the caller must read the extra, not the result code, to tell
 * agree from decline. Back is ignored, so a button press is the only way to close the popup.
 */
package com.bratevia.launcher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.bratevia.launcher.R;

public class AgreePushPopupActivity extends AppCompatActivity {
    public static final String INTENT_EXTRA_RESULT_AGREE_PUSH = "AgreePush";

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnAgree:
                    // Agree returns true; the decline branch below returns false with the same
                    // result code.
                    Intent intent = new Intent();
                    intent.putExtra(INTENT_EXTRA_RESULT_AGREE_PUSH,true);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                    break;
                case R.id.btnNotAgree:
                    intent = new Intent();
                    intent.putExtra(INTENT_EXTRA_RESULT_AGREE_PUSH,false);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_agree_push_popup);

        Point size = new Point();
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getSize(size);
        // The window takes 83% of the display width; for example, a 1080 px display gives (int)
        // 896.4 = 896 px.
        getWindow().getAttributes().width = (int) (size.x * 0.83);

        findViewById(R.id.btnAgree).setOnClickListener(clickListener);
        findViewById(R.id.btnNotAgree).setOnClickListener(clickListener);
    }

    @Override
    public void onBackPressed() {
        // The user has to choose one of the buttons.
    }
}
