package unnamed;

/**
 * Base of the older layer's secondary screens (web pages, polls, online stores, videos, stores).
 */
public class BaseFilterActivity extends BaseActivity {
}
