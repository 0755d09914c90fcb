// Replacement for the youtubeExtractor library's YouTubeExtractor (see README: stubs/): fetches the
// watch page at the link off the main thread and reads each "itag":N,"url":"..." pair of its player
// response; onExtractionComplete runs on the main thread with the streams by itag, or null when the
// page can't be fetched or lists none.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class YouTubeExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {
    private static final Pattern STREAM = Pattern.compile("\"itag\":(\\d+),\"url\":\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern ESCAPE = Pattern.compile("\\\\(?:u([0-9a-fA-F]{4})|(.))");

    public YouTubeExtractor(Context context) {
    }

    /**
     * parseDashManifest and includeWebM are ignored in this stub, while the library uses them to
     * pick which streams it lists.
     */
    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        execute(youtubeLink);
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    @Override
    protected SparseArray<YtFile> doInBackground(String... links) {
        String page;
        try (InputStream in = new URL(links[0]).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
        SparseArray<YtFile> files = new SparseArray<>();
        Matcher stream = STREAM.matcher(page);
        while (stream.find()) {
            files.put(Integer.parseInt(stream.group(1)), new YtFile(unescape(stream.group(2))));
        }
        return files.size() == 0 ? null : files;
    }

    @Override
    protected void onPostExecute(SparseArray<YtFile> ytFiles) {
        onExtractionComplete(ytFiles, null);
    }

    /** Undoes JSON string escapes, for example \u0026 gives & and \/ gives /. */
    private static String unescape(String json) {
        return ESCAPE.matcher(json).replaceAll(m -> Matcher.quoteReplacement(m.group(1) != null
                ? String.valueOf((char) Integer.parseInt(m.group(1), 16)) : m.group(2)));
    }
}
