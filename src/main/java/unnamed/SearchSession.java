package unnamed;

/** The old search's session kept across its fragments (SearchFragment's shared instance). */
public class SearchSession {
}
