package unnamed;

/**
 * The controller a viewer screen may be given from outside (ViewerActivity.viewerController); the
 * older viewers set none, so they have no members to call on it.
 */
public class ViewerController {
}
