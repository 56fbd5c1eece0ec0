package com.pritario.app.meetdoc;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignuprxScratchTest {
    @Test
    public void dump() throws Exception {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DoctorDetailSignup d = DoctorSignUpTest.secondStep(DoctorSignUpTest.email());
        System.out.println("S1 " + Screens.texts(d));
        DoctorSignUpTest.upload(d, R.id.certifylay, R.id.certifyupload_list);
        DoctorSignUpTest.upload(d, R.id.portlay, R.id.portupload_list);
        System.out.println("S2 " + Screens.texts(d));
        d.findViewById(R.id.hospital).performClick();
        Activity h = DoctorSignUpTest.child(d);
        Screens.run(1000);
        System.out.println("S3 " + Screens.texts(h));
        DoctorSignUpTest.type(h, R.id.search, "zzzz");
        System.out.println("S4 " + Screens.texts(h));
        h.findViewById(R.id.addhospital).performClick();
        Activity a = DoctorSignUpTest.child(h);
        System.out.println("S5 " + Screens.texts(a));
        a.findViewById(R.id.locationtxt).performClick();
        Activity c = DoctorSignUpTest.child(a);
        System.out.println("S6 " + Screens.texts(c));
        d.findViewById(R.id.language).performClick();
        Activity l = DoctorSignUpTest.child(d);
        System.out.println("S7 " + Screens.texts(l));
    }
}
