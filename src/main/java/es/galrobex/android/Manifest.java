/*
 * Permission name constants for cloud-to-device messaging and map receiving.
 */
package es.galrobex.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="es.galrobex.android.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.galrobex.android.permission.MAPS_RECEIVE";
  }
}
