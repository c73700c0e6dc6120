/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package miravex.com.smartcontactmanager;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "miravex.com.smartcontactmanager.permission.C2D_MESSAGE";
    }
}
