package unnamed;

/** The state of the old search grid's header, kept by its fragment once created. */
public class HeaderState {
}
