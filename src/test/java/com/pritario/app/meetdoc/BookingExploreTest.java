package com.pritario.app.meetdoc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingExploreTest {
    @Before
    public void reset() { GetSet.reset(); org.robolectric.shadows.ShadowLog.stream = System.out; }

    @Test
    public void explore() {
        GetSet.setUserId("101"); GetSet.setUserType("user"); GetSet.setLogged(true);
        Intent in = new Intent(RuntimeEnvironmentHolder.app(), DoctorDetailsActivity.class).putExtra("doctor_id", "102").putExtra("name", "Dana");
        DoctorDetailsActivity d = Robolectric.buildActivity(DoctorDetailsActivity.class, in).setup().get();
        Screens.await(() -> d.findViewById(R.id.book).isShown());
        System.out.println("DETAILS: " + Screens.texts(d));
        d.findViewById(R.id.book).performClick();
        Activity a = Screens.follow(d);
        Screens.await(() -> a.findViewById(R.id.mainLay).isShown());
        System.out.println("APPT: " + Screens.texts(a));
        a.findViewById(R.id.dateTxt).performClick();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        while (c.get(java.util.Calendar.DAY_OF_WEEK) != java.util.Calendar.MONDAY) c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        android.app.DatePickerDialog dlg = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dlg.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
        dlg.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.run(500);
        System.out.println("APPT2: " + Screens.texts(a));
        androidx.recyclerview.widget.RecyclerView tv = a.findViewById(R.id.timeView);
        tv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.time).performClick();
        Screens.run(300);
        a.findViewById(R.id.illnessTxt).performClick();
        Activity ill = Screens.follow(a);
        androidx.recyclerview.widget.RecyclerView rv = ill.findViewById(R.id.recyclerView);
        Screens.await(() -> rv.getAdapter().getItemCount() > 0 && rv.findViewHolderForAdapterPosition(0) != null);
        System.out.println("ILL: " + Screens.texts(ill));
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.listlayout).performClick();
        ill.findViewById(R.id.apply).performClick();
        org.robolectric.Shadows.shadowOf(a).receiveResult(new Intent(a, IllnessList.class), Activity.RESULT_OK, null);
        System.out.println("APPT3: " + Screens.texts(a));
        a.findViewById(R.id.book).performClick();
        System.out.println("TOAST: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Activity s = Screens.follow(a);
        System.out.println("STRIPE: " + Screens.texts(s));
        ((android.widget.EditText) s.findViewById(R.id.et_add_source_card_number_ml)).setText("4242424242424242");
        ((android.widget.EditText) s.findViewById(R.id.et_add_source_expiry_ml)).setText("12/30");
        ((android.widget.EditText) s.findViewById(R.id.et_add_source_cvc_ml)).setText("123");
        ((android.widget.EditText) s.findViewById(R.id.et_add_source_postal_ml)).setText("12345");
        s.findViewById(R.id.payOk).performClick();
        System.out.println("TOAST2: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Screens.await(() -> s.findViewById(R.id.payOk).isEnabled());
        System.out.println("TOAST3: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " next=" + org.robolectric.Shadows.shadowOf(s).getNextStartedActivity());
    }
}
