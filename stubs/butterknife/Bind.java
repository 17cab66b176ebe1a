// Stand-in for ButterKnife 7's butterknife.Bind field annotation (read by no one at run time: the
// *$$ViewBinder classes in the tree are already written out).
package butterknife;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field that the target's {@code $$ViewBinder} assigns from the view with this id. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface Bind {
  int[] value();
}
