/*
 * Shows the tutorial layout and closes it on a tap anywhere on the root layout. onDestroy records
 * the overlay as shown, so it is marked however the activity ends.
 */
package airborne.cfhalloween;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class TutorialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_layout);
        LinearLayout rootLayout = (LinearLayout)findViewById(R.id.tutorial_layout_root);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Prefs.setTutorialOverlayShown(true);
    }
    
}
