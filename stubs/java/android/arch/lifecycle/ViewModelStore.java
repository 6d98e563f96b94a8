// Stand-in for android.arch.lifecycle.ViewModelStore (lifecycle-viewmodel 1.1.1), needed by support-fragment 28.
package android.arch.lifecycle;

import java.util.HashMap;

public final class ViewModelStore {

    private final HashMap<String, ViewModel> map = new HashMap<>();

    void put(String key, ViewModel viewModel) {
        ViewModel old = map.put(key, viewModel);
        if (old != null) {
            old.onCleared();
        }
    }

    ViewModel get(String key) {
        return map.get(key);
    }

    public void clear() {
        for (ViewModel vm : map.values()) {
            vm.onCleared();
        }
        map.clear();
    }
}
