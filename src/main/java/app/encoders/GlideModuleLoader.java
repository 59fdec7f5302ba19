/*
 * Loads a class by name, creates it with its no-argument constructor, and returns it as an
 * OkHttpGlideModule. Each failure becomes an exception: an unknown class gives
 * IllegalArgumentException, while a construction error or an object of another type gives
 * RuntimeException.
 */
package app.encoders;

import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;

public abstract class GlideModuleLoader {

    public static OkHttpGlideModule instantiate(String className) {
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unable to find GlideModule implementation", e);
        }
        Object instance = null;
        try {
            instance = cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // The helper always throws, so the type check below only runs on an object that was
            // constructed.
            throwInstantiationFailure(cls, e);
        }
        if (!(instance instanceof OkHttpGlideModule)) {
            throw new RuntimeException("Expected instanceof GlideModule, but found: " + instance);
        }
        return (OkHttpGlideModule) instance;
    }

    // Always throws, wrapping the reflection failure.
    public static void throwInstantiationFailure(Class cls, ReflectiveOperationException e) {
        throw new RuntimeException("Unable to instantiate GlideModule implementation for " + cls, e);
    }
}
