// Stand-in for android.arch.lifecycle.MutableLiveData (lifecycle-livedata-core 1.1.1), needed by support 28.
package android.arch.lifecycle;

/**
 * postValue stays protected here, unlike the library's MutableLiveData, which makes it public.
 */
public class MutableLiveData<T> extends LiveData<T> {

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
