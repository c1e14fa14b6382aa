/*
 * Shows the help layout and hands its one button to Utils.emailDeveloper. The analytics session
 * opens in onStart and closes in onStop, matching the activity's visible lifetime.
 */
package com.welrovan.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

public class HelpPage extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        final Button email = (Button) findViewById(R.id.buttonEmailDev);
        email.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.emailDeveloper(HelpPage.this);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
