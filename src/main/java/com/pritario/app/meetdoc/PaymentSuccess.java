/*
 * Shows the booking confirmation, picking the title and message from the "type" extra and adding a
 * video note when "slot_type" is "videovisit", both compared without regard to case. The home
 * button and the back key both go through goHome. goHome starts UserMainActivity in a new, cleared
 * task, so no booking screen stays behind it.
 */
package com.pritario.app.meetdoc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Confirmation after a booking. type is "instant" (paid through StripeActivity) or "request"
 * (sent unpaid from AppointmentActivity); slot_type is the visit type. Leaving goes to the user's
 * home, since the task was cleared.
 */
public class PaymentSuccess extends BaseActivity implements View.OnClickListener {
    TextView title, message, homeTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_success);
        title = findViewById(R.id.title);
        message = findViewById(R.id.message);
        homeTxt = findViewById(R.id.homeBtn);
        // The screens that close on this flag were cleared with the task, so it is reset here
        // for the next booking.
        StripeActivity.completePayment = false;
        String type = getIntent().getStringExtra("type");
        String slotType = getIntent().getStringExtra("slot_type");
        // Calling equalsIgnoreCase on the literal keeps a missing extra safe: any type other than
        // "request", null included, gets the paid texts.
        if ("request".equalsIgnoreCase(type)) {
            title.setText(getString(R.string.payment_success_request_title));
            message.setText(getString(R.string.payment_success_request));
        } else {
            title.setText(getString(R.string.payment_success_title));
            message.setText(getString(R.string.payment_success_paid));
        }
        // The video note is appended after the main message, so it appears under either the
        // request text or the paid text.
        if ("videovisit".equalsIgnoreCase(slotType)) {
            message.append("\n\n" + getString(R.string.payment_success_video));
        }
        homeTxt.setOnClickListener(this);
    }

    private void goHome() {
        Intent intent = new Intent(this, UserMainActivity.class);
        // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so back from home
        // cannot return to the confirmation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is routed home instead of returning to the screens of the finished booking.
        goHome();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.homeBtn) {
            MeetDocApplication.preventMultipleClick(homeTxt);
            goHome();
        }
    }
}
