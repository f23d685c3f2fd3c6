package com.dalvovo.ekycvideouploading.components;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * What the camera device reports to a capture screen's AppCamera, for tests: there is no camera
 * under Robolectric, so the test hands the AppCamera of the screen what the device would have
 * produced (a JPEG capture, the camera opening, the recorder starting and the file it writes),
 * and the module's own code takes it from there (crop, save, listeners, next screen).
 */
public class CameraFeed {

    /** The AppCamera the screen built through AppCameraFactory. */
    public static AppCamera cameraOf(Fragment screen) {
        for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == AppCamera.class) {
                    field.setAccessible(true);
                    try {
                        return (AppCamera) field.get(screen);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException(screen + " has no camera");
    }

    /** The still capture the shutter asked for arrives as this JPEG. */
    public static void photo(Fragment screen, byte[] jpeg) {
        cameraOf(screen).photoCaptured(jpeg);
    }

    /** The camera has opened. */
    public static void opened(Fragment screen) {
        cameraOf(screen).cameraOpened();
    }

    /** The recorder starts; what it writes is this video. */
    public static void recording(Fragment screen, byte[] video) throws IOException {
        AppCamera camera = cameraOf(screen);
        Files.write(Paths.get(camera.getVideoPath()), video);
        camera.recordingStarted();
    }
}
