/*
 * Stand-in for the YouTube extractor library (see YouTubeExtractor): a stream's file type and
 * picture height.
 */
package at.huber.youtubeExtractor;

/**
 * Keeps only type and height; the library's Format has more fields.
 */
public class Format {
    private final String ext;
    private final int height;

    Format(String ext, int height) {
        this.ext = ext;
        this.height = height;
    }

    public String getExt() {
        return ext;
    }

    public int getHeight() {
        return height;
    }
}
