// Stands in for appcompat-v7's ActionBarActivity (removed after 22.x; the older program extends it): AppCompatActivity under its old name.
package android.support.v7.app; public class ActionBarActivity extends AppCompatActivity {}
