/*
 * Applies the saved orientation right after super.onCreate, so each screen that extends this class
 * starts with it already requested.
 */
package base;

import android.app.Activity;
import android.os.Bundle;

import util.AppUtils;

/**
 * Every screen opens in the orientation saved in Settings.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyOrientation(this);
    }
}
