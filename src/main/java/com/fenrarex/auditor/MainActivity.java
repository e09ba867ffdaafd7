/*
 * Records one start/end activity row under the id "abc" through the provider at launch, then shows
 * the device model in a toast and logs the assembled report.
 */
package com.fenrarex.auditor;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.fenrarex.auditor.model.AuditorModel;
import com.fenrarex.auditor.model.IncludeDataModel;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IncludeDataModel.insertActivityStart(this, "abc", String.valueOf(System.currentTimeMillis()));
        // Updates every stored row whose id is "abc", so rows from earlier launches also receive
        // this end time.
        IncludeDataModel.instertActivityEnd(this, "abc", String.valueOf(System.currentTimeMillis()));

        Toast.makeText(this, Build.MODEL, Toast.LENGTH_LONG).show();
        try {
            Log.d("ff", "obj=" + AuditorModel.getBase(this, "", "", "", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
