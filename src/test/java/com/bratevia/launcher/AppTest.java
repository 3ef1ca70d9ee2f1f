package com.bratevia.launcher;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import stubs.StubServer;

/**
 * Runs the app on Robolectric through AppHost, as the phone does, against the stub server, whose
 * data folder each test fills itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final File DATA = new File(System.getProperty("stubs.data"));
    protected static final File STATE = new File(System.getProperty("stubs.dir"), "state");
    protected AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.spawn();
    }

    @Before
    public void startApp() throws IOException {
        delete(DATA);
        delete(STATE);
        host = new AppHost(false);
    }

    private static void delete(File dir) throws IOException {
        if (dir.exists()) {
            try (Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * Puts a file where the stub server answers for http(s)://{hostAndPath}.
     */
    protected static void serve(String hostAndPath, byte[] content) throws IOException {
        File file = new File(DATA, hostAndPath);
        Files.createDirectories(file.getParentFile().toPath());
        Files.write(file.toPath(), content);
    }

    protected static void serve(String hostAndPath, String content, Charset charset) throws IOException {
        serve(hostAndPath, content.getBytes(charset));
    }

    protected static void serve(String hostAndPath, String content) throws IOException {
        serve(hostAndPath, content, StandardCharsets.UTF_8);
    }

    /**
     * What the stub server stored in that file, or "" when it stored nothing.
     */
    protected static String stored(String file) {
        File f = new File(STATE, file);
        try {
            return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
