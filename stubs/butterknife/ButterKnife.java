// Stand-in for ButterKnife's butterknife.ButterKnife, serving both API generations found in the tree:
// ButterKnife 7 (*$$ViewBinder classes using ButterKnife.Finder / ButterKnife.ViewBinder) and
// ButterKnife 8-10 (*_ViewBinding classes using butterknife.internal.Utils / Unbinder).
package butterknife;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * bind() looks for the binder class written for the target's class, {@code <Target>$$ViewBinder}
 * first and then {@code <Target>_ViewBinding}, walking up the superclasses until one is found, and
 * runs it. A target without any binder is left untouched.
 */
public final class ButterKnife {

  private ButterKnife() {
  }

  /** Binds the activity's fields and listeners against its content view. */
  public static Unbinder bind(Activity target) {
    return bind(target, target, Finder.ACTIVITY);
  }

  /** Binds the target's fields and listeners against the views under {@code source}. */
  public static Unbinder bind(Object target, View source) {
    return bind(target, source, Finder.VIEW);
  }

  private static Unbinder bind(final Object target, Object source, Finder finder) {
    for (Class<?> cls = target.getClass(); cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
      ClassLoader loader = cls.getClassLoader() != null ? cls.getClassLoader() : ButterKnife.class.getClassLoader();

      Class<?> viewBinderClass = load(loader, cls.getName() + "$$ViewBinder");
      if (viewBinderClass != null) {
        @SuppressWarnings("unchecked")
        final ViewBinder<Object> viewBinder = (ViewBinder<Object>) newInstance(viewBinderClass);
        viewBinder.bind(finder, target, source);
        return new Unbinder() {
          @Override public void unbind() {
            viewBinder.unbind(target);
          }
        };
      }

      Class<?> bindingClass = load(loader, cls.getName() + "_ViewBinding");
      if (bindingClass != null) {
        View sourceView = source instanceof Activity
            ? ((Activity) source).getWindow().getDecorView()
            : (View) source;
        return (Unbinder) newInstance(bindingConstructor(bindingClass, target), target, sourceView);
      }
    }
    return new Unbinder() {
      @Override public void unbind() {
      }
    };
  }

  private static boolean isFrameworkClass(Class<?> cls) {
    String name = cls.getName();
    return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")
        || name.startsWith("javax.") || name.startsWith("kotlin.") || name.startsWith("com.android.");
  }

  private static Class<?> load(ClassLoader loader, String name) {
    try {
      return Class.forName(name, true, loader);
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  private static Constructor<?> bindingConstructor(Class<?> bindingClass, Object target) {
    for (Constructor<?> constructor : bindingClass.getConstructors()) {
      Class<?>[] types = constructor.getParameterTypes();
      if (types.length == 2 && types[0].isInstance(target) && types[1] == View.class) {
        return constructor;
      }
    }
    throw new IllegalStateException("No (target, View) constructor in " + bindingClass.getName());
  }

  private static Object newInstance(Class<?> cls) {
    try {
      return newInstance(cls.getDeclaredConstructor());
    } catch (NoSuchMethodException e) {
      throw new IllegalStateException("No no-argument constructor in " + cls.getName(), e);
    }
  }

  private static Object newInstance(Constructor<?> constructor, Object... args) {
    try {
      constructor.setAccessible(true);
      return constructor.newInstance(args);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) throw (RuntimeException) cause;
      if (cause instanceof Error) throw (Error) cause;
      throw new RuntimeException("Unable to create binder " + constructor.getDeclaringClass().getName(), cause);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException("Unable to create binder " + constructor.getDeclaringClass().getName(), e);
    }
  }

  /** A ButterKnife 7 binder: assigns the target's fields and listeners, and clears them again. */
  public interface ViewBinder<T> {
    void bind(Finder finder, T target, Object source);

    void unbind(T target);
  }

  /** Looks views up in the bind source: a View, or an Activity's window. */
  public enum Finder {
    VIEW {
      @Override View findView(Object source, int id) {
        return ((View) source).findViewById(id);
      }

      @Override Context getContext(Object source) {
        return ((View) source).getContext();
      }
    },
    ACTIVITY {
      @Override View findView(Object source, int id) {
        return ((Activity) source).findViewById(id);
      }

      @Override Context getContext(Object source) {
        return (Activity) source;
      }
    };

    abstract View findView(Object source, int id);

    abstract Context getContext(Object source);

    /** The view with this id; throws IllegalStateException naming {@code who} when it is absent. */
    @SuppressWarnings("unchecked")
    public <T> T findRequiredView(Object source, int id, String who) {
      View view = findView(source, id);
      if (view == null) {
        throw new IllegalStateException("Required view '" + resourceName(getContext(source), id)
            + "' with ID " + id + " for " + who + " was not found.");
      }
      return (T) view;
    }

    /**
     * Returns the view as the caller's field type. The type check itself happens in the caller's
     * assignment (the type argument is erased here).
     */
    @SuppressWarnings("unchecked")
    public <T> T castView(View view, int id, String who) {
      return (T) view;
    }

    /** Returns a listener argument as the bound method's parameter type (checked by the caller). */
    @SuppressWarnings("unchecked")
    public <T> T castParam(Object value, String from, int fromPosition, String to, int toPosition) {
      return (T) value;
    }
  }

  static String resourceName(Context context, int id) {
    try {
      return context.getResources().getResourceEntryName(id);
    } catch (Resources.NotFoundException | NullPointerException e) {
      return String.valueOf(id);
    }
  }
}
