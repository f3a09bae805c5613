/*
 * Contract the app implements for that one-time upload.
 */
package app.activation;

/** The app's upload that runs once, when the tracker first gets the user's info. */
public interface Statistic19Uploader {
    void upload();
}
