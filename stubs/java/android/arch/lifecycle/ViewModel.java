// Stand-in for android.arch.lifecycle.ViewModel (lifecycle-viewmodel 1.1.1), needed by support-fragment 28.
package android.arch.lifecycle;

public abstract class ViewModel {

    protected void onCleared() {
    }
}
