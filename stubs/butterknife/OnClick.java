// Stand-in for ButterKnife's butterknife.OnClick method annotation (both API generations; the
// generated binders in the tree set the click listeners themselves).
package butterknife;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method that the target's binder calls when one of the views with these ids is clicked. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OnClick {
  int[] value() default { -1 };
}
