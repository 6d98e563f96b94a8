// Stand-in for android.arch.lifecycle.Observer (lifecycle-livedata-core 1.1.1), needed by support 28's loaders.
package android.arch.lifecycle;

public interface Observer<T> {

    void onChanged(T t);
}
