package miravex.com.smartcontactmanager.app;

import android.app.Application;
import android.util.Log;

public class SCMApplication extends Application {

    private static SCMApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized SCMApplication getInstance() {
        return mInstance;
    }

    /**
     * The analytics tracker was removed (LessonForInApp), so a screen view is only logged.
     */
    public void trackScreenView(String screenName) {
        Log.d("ScreenView", screenName);
    }
}
