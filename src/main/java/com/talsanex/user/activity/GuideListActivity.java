/*
 * Hosts an AppointmentFragment and hands it the country and continent ids from the intent. The
 * home button finishes this screen and opens MainActivity, the back icon only finishes, and
 * toCenter opens InforCenterActivity.
 */
package com.talsanex.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talsanex.user.MainActivity;
import com.talsanex.user.R;
import com.talsanex.user.activity.my.InforCenterActivity;
import com.talsanex.user.fragment.AppointmentFragment;

public class GuideListActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidelist);
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only marks the activity to close, so the start call after it still runs.
                finish();
                startActivity(new Intent(GuideListActivity.this, MainActivity.class));
            }
        });
        findViewById(R.id.head_icon1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The intent extras are passed to the fragment under the same keys.
        String countryid = getIntent().getStringExtra("countryid");
        String continentId = getIntent().getStringExtra("continentId");
        String tag = getIntent().getStringExtra("tag");
        AppointmentFragment appointmentFragment = new AppointmentFragment();

        Bundle bundle = new Bundle();
        bundle.putString("continentId", continentId);
        bundle.putString("countryid", countryid);
        appointmentFragment.setArguments(bundle);
        // The fragment is added on the first onCreate only; a recreated screen gets the one it had back.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, appointmentFragment).show(appointmentFragment).commit();
        }
    }

    public void toCenter(View v) {
        startActivity(new Intent(this, InforCenterActivity.class));
    }
}
