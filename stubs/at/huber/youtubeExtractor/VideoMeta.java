/*
 * Stand-in for the YouTube extractor library (see YouTubeExtractor): facts about the video, of
 * which the app reads none.
 */
package at.huber.youtubeExtractor;

/**
 * Empty; the library's VideoMeta carries title, author and more.
 */
public class VideoMeta {
}
