package fast.junk.cleaner.models;

/**
 * Facebook ad listener for the native ads the models load themselves; each user overrides all of
 * its callbacks.
 */
public abstract class AdListener implements com.facebook.ads.AdListener {
}
