// Stand-in for android.arch.lifecycle.ViewModelStoreOwner (lifecycle-viewmodel 1.1.1), needed by support-fragment 28.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {

    ViewModelStore getViewModelStore();
}
