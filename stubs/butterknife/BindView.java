// Stand-in for ButterKnife 8-10's butterknife.BindView field annotation (read by no one at run time:
// the *_ViewBinding classes in the tree are already written out).
package butterknife;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field that the target's {@code _ViewBinding} assigns from the view with this id. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface BindView {
  int value();
}
