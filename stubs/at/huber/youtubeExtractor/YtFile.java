// Replacement for the youtubeExtractor library's YtFile (see README: stubs/): one stream of a video.
package at.huber.youtubeExtractor;

/**
 * Only the url is kept here; the library's YtFile also carries the stream's format.
 */
public class YtFile {
    private final String url;

    YtFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
