/*
 * Starts app screens, either from a ready Intent or from a class name resolved against the app's
 * package. Both launch paths call ActivityLifecycleHelper.prepareLaunch first and then hand an
 * ActivityLaunchTask to ActivityLifecycleHelper.execute, and that order should be kept. A name
 * that resolves to a class that is not an Activity is instead instantiated, and its methods named
 * runIntent are invoked with the activity.
 */
package com.mivorio.dev315366.app300826;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

    /**
     * Запускает Intent через ActivityLifecycleHelper.
     */
    public static void launchIntent(Activity activity, Intent intent) {
        ActivityLifecycleHelper.prepareLaunch();
        ActivityLifecycleHelper.execute(activity, new ActivityLaunchTask(activity, intent));
    }

    /**
     * Запускает Activity по имени класса; если класс не Activity, вызывает его методы runIntent.
     *
     * @param className имя класса без префикса пакета приложения
     * @param displayName имя для сообщения об ошибке
     */
    public static void launchActivityByName(Activity activity, String className, String displayName) {
        // The class name is joined to the package name with a dot, so "Main" under package "p.q"
        // becomes "p.q.Main".
        String fullName = activity.getPackageName() + "." + className;
        try {
            Class<?> targetClass = Class.forName(fullName);

            if (Activity.class.isAssignableFrom(targetClass)) {
                Intent intent = new Intent(activity, targetClass);
                // CLEAR_TOP brings an existing instance of the target on the back stack to the
                // front and finishes the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityLifecycleHelper.prepareLaunch();
                ActivityLifecycleHelper.execute(activity, new ActivityLaunchTask(activity, intent));
            } else {
                Object instance = targetClass.newInstance();
                Method[] methods = targetClass.getDeclaredMethods();
                int methodCount = methods.length;
                // Every declared method named runIntent is invoked, overloads included, with the
                // activity as its one argument. An exception thrown inside one call is caught, and
                // the loop moves on to the next method.
                for (int i = 0; i < methodCount; i++) {
                    Method method = methods[i];
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(instance, activity);
                        } catch (InvocationTargetException e) {
                            // ignored
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String message = "Unknown class '" + fullName + "' for '" + displayName + "' activity.";
        } catch (InstantiationException ie) {
            // ignored
        } catch (IllegalAccessException iae) {
            // ignored
        }
    }
}
