// Stand-in for ButterKnife 8-10's butterknife.internal.Utils, the helpers the *_ViewBinding classes call.
package butterknife.internal;

import android.content.res.Resources;
import android.view.View;

/** View lookups and casts that fail with a message naming the bound field or method. */
public final class Utils {

  private Utils() {
  }

  public static View findRequiredView(View source, int id, String who) {
    View view = source.findViewById(id);
    if (view == null) {
      // The message leaves out ButterKnife's hint to mark an optional view @Nullable or @Optional.
      throw new IllegalStateException("Required view '" + resourceName(source, id) + "' with ID " + id
          + " for " + who + " was not found.");
    }
    return view;
  }

  public static <T> T findRequiredViewAsType(View source, int id, String who, Class<T> cls) {
    return castView(findRequiredView(source, id, who), id, who, cls);
  }

  public static <T> T castView(View view, int id, String who, Class<T> cls) {
    try {
      return cls.cast(view);
    } catch (ClassCastException e) {
      throw new IllegalStateException("View '" + resourceName(view, id) + "' with ID " + id + " for " + who
          + " was of the wrong type: " + view.getClass().getName() + " is not a " + cls.getName() + ".", e);
    }
  }

  public static <T> T castParam(Object value, String from, int fromPosition, String to, int toPosition,
      Class<T> cls) {
    try {
      return cls.cast(value);
    } catch (ClassCastException e) {
      throw new IllegalStateException("Parameter #" + (fromPosition + 1) + " of method '" + from
          + "' was of the wrong type for parameter #" + (toPosition + 1) + " of method '" + to + "'.", e);
    }
  }

  /**
   * An id with no resource entry gives the number here, where ButterKnife lets
   * Resources.NotFoundException escape.
   */
  private static String resourceName(View view, int id) {
    try {
      return view.getResources().getResourceEntryName(id);
    } catch (Resources.NotFoundException | NullPointerException e) {
      return String.valueOf(id);
    }
  }
}
