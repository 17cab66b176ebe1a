// Stand-in for ButterKnife's butterknife.Unbinder (ButterKnife 8-10 API), used by the *_ViewBinding classes.
package butterknife;

/** Releases the views and listeners that a binding set on its target. */
public interface Unbinder {
  void unbind();
}
