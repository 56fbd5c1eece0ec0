package com.pritario.app.meetdoc;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;

import org.robolectric.Robolectric;

/** Steps shared by the find-a-doctor tests: the patient's home, a speciality's doctor list and its rows. */
final class DoctorScreens {
    private DoctorScreens() {
    }

    /** Clears the static state these screens share. */
    static void reset() {
        GetSet.reset();
        Constants.searchData.clear();
        SearchDoctors.fromSearch = false;
        FilterActivity.isFilter = false;
        FilterActivity.isReset = false;
        DoctorDetailsActivity.isLikeChange = false;
        LanguageListActivity.languageIdarray.clear();
        LanguageListActivity.languagearray.clear();
        InsuranceListActivity.insuranceArray.clear();
        SubPlanActivity.subplanarray.clear();
        AddHospital.specialityArray.clear();
    }

    /** The patient's home with its speciality grid loaded; logs in as the given user first unless null. */
    static UserMainActivity home(String userId) {
        if (userId != null) {
            GetSet.setLogged(true);
            GetSet.setUserId(userId);
            GetSet.setUserType("user");
        }
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        Screens.await(() -> Screens.texts(main).contains("Cardiology"));
        return main;
    }

    /** Taps the named speciality on the home grid and waits for its doctor list. */
    static SearchDoctors openSpeciality(UserMainActivity main, String name) {
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = grid.getChildAt(i).findViewById(R.id.name);
            if (name.contentEquals(cell.getText())) {
                grid.getChildAt(i).performClick();
                break;
            }
        }
        SearchDoctors doctors = (SearchDoctors) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Screens.await(() -> doctors.loading.getVisibility() == View.GONE);
        return doctors;
    }

    /** The visible row of the doctor list showing that doctor's name, or null. */
    static View row(RecyclerView list, String doctorName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.doc_name);
            if (name != null && doctorName.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
