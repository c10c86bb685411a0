/*
 * Glide model loader that hands the model itself to the next stage as its data, with no fetching.
 * The bound Source extends Result is what lets the model be passed through as the result type, and
 * the model's toString serves as the cache id.
 */
package fast.junk.cleaner.support.icon;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

public class DirectModelLoader<Result, Source extends Result> implements ModelLoader<Source, Result> {

    @Override
    public DataFetcher<Result> getResourceFetcher(Source model, int width, int height) {
        // Creates a new fetcher for each request, wrapping only the model.
        return new DirectFetcher<Source, Result>(model);
    }

    private static class DirectFetcher<Source, Result> implements DataFetcher<Result> {

        private final Source data;

        public DirectFetcher(Source data) {
            this.data = data;
        }

        @Override
        public Result loadData(Priority priority) {
            // Unchecked cast; it holds because the loader's bound makes every Source a Result.
            return (Result) data;
        }

        @Override
        public void cleanup() {
            // Do nothing.
        }

        @Override
        public String getId() {
            // Two models with the same toString text share an id, so Glide treats them as the same
            // data.
            return data.toString();
        }

        @Override
        public void cancel() {
            // Do nothing.
        }
    }
}
