/*
 * Keeps a process-wide set of Activity references in a lazily created singleton, so callers can
 * add and remove activities and ask whether none remain.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs;

import android.app.Activity;

import java.util.Vector;

public class GlobalEyesAppManager {
    private static GlobalEyesAppManager mInstance = null;

    private Vector<Activity> mAppVector = new Vector<Activity>(2);

    private GlobalEyesAppManager(){
    }

    /**
     * getInstance
     * @return GlobalEyesAppManager
     */
    static public synchronized GlobalEyesAppManager getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalEyesAppManager();
        }
        return mInstance;
    }

    /**
     * addActivity
     * @param act
     */
    public void addActivity(Activity act){
        synchronized(this){
            // The contains check keeps each activity in the set at most once, so adding it twice
            // still needs only one delete.
            if (!mAppVector.contains(act)){
                mAppVector.add(act);
            }
        }
    }

    /**
     * deleteActivity
     * @param act
     */
    public void deleteActivity(Activity act){
        synchronized(this){
            if (mAppVector.size() > 0) {
                if (mAppVector.contains(act)){
                    mAppVector.remove(act);
                }
            }
        }
    }

    /**
     * getActivities
     * @return Vector<Activity>
     */
    public Vector<Activity> getActivities(){
        synchronized(this){
            // Returns the live Vector, not a copy; the lock covers only the return, so changes
            // made through it bypass the duplicate check.
            return mAppVector;
        }
    }

    /**
     * checkAppExit
     * @return boolean
     */
    public boolean checkAppExit(){
        synchronized(this){
            // True when every added activity has been deleted, and also before any was added.
            return (mAppVector.size() == 0);
        }
    }
}
