package unnamed;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the older layer's screens: a support-library AppCompatActivity (its toolbar, action bar
 * and fragments come from the support library).
 */
public class BaseActivity extends AppCompatActivity {
}
