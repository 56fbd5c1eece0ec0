/*
 * Shows five switches that read and write boolean flags in the "MeetDocPref" shared preferences,
 * each reading as true when the key is absent. onCreate sets up the header, then bind ties each
 * switch to its key through the view tag. One shared onCheckedChanged listener writes back
 * whichever switch changed, under the key found in its tag.
 */
package com.pritario.app.meetdoc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Notification preferences. The server has no settings call, so the five flags read by
 * ApiParsing.getsettings are kept in "MeetDocPref" under the same names, on by default.
 */
public class NotificationActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    ImageView back;
    TextView title;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.notifications));
        // The back arrow is turned 180 degrees in right-to-left layouts so it still points toward
        // the start edge.
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        pref = getApplicationContext().getSharedPreferences("MeetDocPref", 0);
        bind(R.id.push_notification, "push_notification");
        bind(R.id.text_notification, "text_notification");
        bind(R.id.email_reservation, "email_reservation");
        bind(R.id.notification_messages, "notification_messages");
        bind(R.id.notification_reservation, "notification_reservation");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bind(int id, String key) {
        Switch toggle = findViewById(id);
        // The tag is the only link between a switch and its key, because all five switches share
        // one listener.
        toggle.setTag(key);
        // The stored value is set before the listener is attached, so restoring it does not
        // trigger a write.
        toggle.setChecked(pref.getBoolean(key, true));
        toggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // apply writes in the background and reports no failure; the new value is readable through
        // pref at once.
        pref.edit().putBoolean((String) buttonView.getTag(), isChecked).apply();
    }
}
