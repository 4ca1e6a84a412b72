/*
 * Stand-in for the image loader library's LoaderConfiguration (bodosoft.libs.imageloader); a
 * stand-in with the members the app calls, not the library.
 */
package bodosoft.libs.imageloader.config;

/**
 * Settings of an ImageLoader, made with Builder.
 */
public class LoaderConfiguration {

    /**
     * Kept as given; this stand-in loads without a disk cache.
     */
    public final String cacheDirPath;
    /**
     * Images are scaled down to about this size; 0 or less on either side leaves them unscaled.
     */
    public final int thumbnailWidth;
    public final int thumbnailHeight;
    public final boolean useTransition;
    /**
     * Drawable resources shown while loading and after a failure; 0 or less shows none.
     */
    public final int loadingImageResource;
    public final int couldNotLoadImageResource;

    private LoaderConfiguration(Builder builder) {
        this.cacheDirPath = builder.cacheDirPath;
        this.thumbnailWidth = builder.thumbnailWidth;
        this.thumbnailHeight = builder.thumbnailHeight;
        this.useTransition = builder.useTransition;
        this.loadingImageResource = builder.loadingImageResource;
        this.couldNotLoadImageResource = builder.couldNotLoadImageResource;
    }

    public static class Builder {

        private String cacheDirPath;
        private int thumbnailWidth;
        private int thumbnailHeight;
        private boolean useTransition = true;
        private int loadingImageResource;
        private int couldNotLoadImageResource;

        public Builder setCacheDirPath(String cacheDirPath) {
            this.cacheDirPath = cacheDirPath;
            return this;
        }

        public Builder setThumbnailSize(int width, int height) {
            this.thumbnailWidth = width;
            this.thumbnailHeight = height;
            return this;
        }

        public Builder setUseTransition(boolean useTransition) {
            this.useTransition = useTransition;
            return this;
        }

        public Builder setLoadingImageResource(int loadingImageResource) {
            this.loadingImageResource = loadingImageResource;
            return this;
        }

        public Builder setCouldNotLoadImageResource(int couldNotLoadImageResource) {
            this.couldNotLoadImageResource = couldNotLoadImageResource;
            return this;
        }

        public LoaderConfiguration build() {
            return new LoaderConfiguration(this);
        }
    }
}
