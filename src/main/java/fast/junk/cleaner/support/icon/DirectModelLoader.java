package fast.junk.cleaner.support.icon;

import com.bumptech.glide.i_2;
import com.bumptech.glide.load.a.c;
import com.bumptech.glide.load.c.l;

/**
 * Source extends Result, so the model itself is returned as the result with nothing loaded.
 */
public class DirectModelLoader<Result, Source extends Result> implements l<Source, Result> {

    @Override
    public c<Result> a(Source model, int width, int height) {
        return new DirectFetcher<Source, Result>(model);
    }

    private static class DirectFetcher<Source, Result> implements c<Result> {

        private final Source data;

        public DirectFetcher(Source data) {
            this.data = data;
        }

        @Override
        public Result a(i_2 priority) {
            // This unchecked cast holds because the loader only builds fetchers for a Source that
            // extends Result.
            return (Result) data;
        }

        @Override
        public void a() {
            // Do nothing.
        }

        @Override
        public String b() {
            // The model's toString serves as the key, so models with equal strings are treated as
            // the same.
            return data.toString();
        }

        @Override
        public void c() {
            // Do nothing.
        }
    }
}
