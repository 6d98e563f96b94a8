// Stand-in for android.arch.lifecycle.ViewModelProvider (lifecycle-viewmodel 1.1.1), needed by support 28's loaders.
package android.arch.lifecycle;

public final class ViewModelProvider {

    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final Factory factory;
    private final ViewModelStore store;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        this.factory = factory;
        this.store = store;
    }

    /**
     * The library rejects local and anonymous classes; this stub accepts them under a null name.
     */
    public <T extends ViewModel> T get(Class<T> modelClass) {
        return get("android.arch.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.getCanonicalName(), modelClass);
    }

    public <T extends ViewModel> T get(String key, Class<T> modelClass) {
        ViewModel viewModel = store.get(key);
        if (modelClass.isInstance(viewModel)) {
            return modelClass.cast(viewModel);
        }
        T created = factory.create(modelClass);
        store.put(key, created);
        return created;
    }
}
