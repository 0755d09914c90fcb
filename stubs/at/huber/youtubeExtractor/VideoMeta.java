// Replacement for the youtubeExtractor library's VideoMeta (see README: stubs/): the project reads
// no metadata, so none is extracted and the callback gets null.
package at.huber.youtubeExtractor;

/**
 * No members, unlike the library's getters.
 */
public class VideoMeta {
}
