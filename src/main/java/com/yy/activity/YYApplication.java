/*
 * Application subclass that stores itself as a static instance in onCreate and keeps a static list
 * of YYActivityManage objects. The static methods walk that list to close all entries, to close
 * all but one, or to test membership by reference or by simple class name. Entries are only added
 * to the list through the reference that getListActivitys returns.
 */
package com.yy.activity;

import android.app.Application;

import java.util.ArrayList;

public class YYApplication extends Application {
    private static YYApplication INSTANCE = null;
    private static ArrayList<YYActivityManage> listActivitys = new ArrayList<YYActivityManage>();

    @Override
    public void onCreate() {
        super.onCreate();

        INSTANCE = this;
    }

    public static YYApplication getInstance() {
        // Null until the framework has called onCreate.
        return INSTANCE;
    }

    public static ArrayList<YYActivityManage> getListActivitys() {
        return listActivitys;
    }

    /**
     * Closes every tracked activity, then ends the process with status 0.
     */
    public static void exit() {
        for (YYActivityManage activity : listActivitys) {
            activity.close();
        }

        System.exit(0);
    }

    public static void closeOthers(YYActivityManage activity) {
        for (YYActivityManage activityManage : listActivitys) {
            // Compares by reference, so the given object itself stays open.
            if (activityManage != activity) {
                activityManage.close();
            }
        }
    }

    public static boolean containsActivity(YYActivityManage activityManage) {
        for (YYActivityManage objActivityManage : listActivitys) {
            if (objActivityManage == activityManage) {
                return true;
            }
        }

        return false;
    }

    public static boolean containsActivity(String activityName) {
        for (YYActivityManage objActivityManage : listActivitys) {
            // Matches on the simple name only, so same-named classes in different packages both
            // match.
            if (objActivityManage.getClass().getSimpleName().equals(activityName)) {
                return true;
            }
        }

        return false;
    }
}
