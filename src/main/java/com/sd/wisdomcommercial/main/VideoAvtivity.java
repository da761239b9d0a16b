/*
 * An activity that only runs its base activity's creation and sets no layout.
 */
package com.sd.wisdomcommercial.main;

import android.os.Bundle;

import com.sd.wisdomcommercial.BaseActivity;

public class VideoAvtivity  extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
