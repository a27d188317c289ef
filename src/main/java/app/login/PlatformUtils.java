/*
 * Static wrappers around platform and java.nio calls. They look up a notification channel by a
 * fixed id, build and abandon audio focus requests, request a network with a timeout, resolve
 * paths, create prefixed temp files and open UTF-8 readers. The methods named reference only
 * assign an option constant to a local and have no other effect.
 */
package app.login;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileAttribute;

public abstract class PlatformUtils {

    public static void referenceTruncateExistingOption() {
        StandardOpenOption option = StandardOpenOption.TRUNCATE_EXISTING;
    }

    public static void referenceAppendOption() {
        StandardOpenOption option = StandardOpenOption.APPEND;
    }

    public static void referenceNoFollowLinksOption() {
        LinkOption option = LinkOption.NOFOLLOW_LINKS;
    }

    public static NotificationChannel findPushNotificationChannel(NotificationManager manager) {
        return manager.getNotificationChannel("JPush_Notification");
    }

    public static AudioFocusRequest.Builder newAudioFocusRequestBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    public static Path resolvePath(String path, Path resolved) {
        // Path.resolve returns path itself when it is absolute, and resolved unchanged when path
        // is empty.
        return resolved.resolve(path);
    }

    public static Path createTempFile(final FileAttribute[] fileAttributes) throws IOException {
        return Files.createTempFile("tika-external2-", "", fileAttributes);
    }

    public static void referenceCreateOption() {
        StandardOpenOption option = StandardOpenOption.CREATE;
    }

    public static void abandonAudioFocus(AudioManager manager, AudioFocusRequest request) {
        manager.abandonAudioFocusRequest(request);
    }

    public static void requestNetwork(ConnectivityManager manager, NetworkRequest request, NetworkRequestCallback networkCallback) {
        // The timeout is 5000 milliseconds; if no network matches in that time, the callback's
        // onUnavailable is called.
        manager.requestNetwork(request, networkCallback, 5000);
    }

    public static BufferedReader openUtf8Reader(Path path) throws IOException {
        // The reader reports malformed UTF-8 by throwing on read rather than substituting
        // characters.
        return Files.newBufferedReader(path, StandardCharsets.UTF_8);
    }
}
