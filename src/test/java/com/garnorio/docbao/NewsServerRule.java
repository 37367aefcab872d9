/*
 * A JUnit rule that starts the local news server once for the whole JVM and gives each test its
 * own data. replace copies the folder currently named by news.data into a temporary directory,
 * rewrites the given files there and points news.data at the copy. apply saves that property
 * before each test and puts it back afterwards, so a test's changes never reach the next test.
 */
package com.garnorio.docbao;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import newsserver.NewsServer;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Starts the news server stand-in (stubs/newsserver) once per test JVM on 127.0.0.1:80 (http) and :443 (https),
 * serving the data folder named by -Dnews.data (default stubs/newsserver/data). The app's host names reach it
 * through -Djdk.net.hosts.file, its certificate through -Djavax.net.ssl.keyStore/trustStore (see pom.xml).
 * Robolectric gives each sandbox its own class loader, so "started" is kept in a system property.
 */
public class NewsServerRule implements TestRule {

    public static File dataFolder() {
        // After a replace in the running test, this names the copy, not the default folder.
        return new File(System.getProperty("news.data", NewsServer.DEFAULT_DATA));
    }

    public static synchronized void ensureStarted() throws Exception {
        if (System.getProperty("news.server.started") == null) {
            // The flag is set only after start returns, so a start that throws is tried again by
            // the next test.
            new NewsServer(dataFolder()).start(80, 443);
            System.setProperty("news.server.started", dataFolder().getAbsolutePath());
        }
    }

    /**
     * Data made for one test: the server answers from a copy of the data folder in which each given file
     * (relative path, then content; null content deletes it) is replaced, until the test ends.
     */
    public File replace(String... pathAndContent) throws IOException {
        Path copy = Files.createTempDirectory("news-data");
        // Because this is the current folder, a second replace in the same test starts from the
        // first copy and keeps every file that the second call does not name.
        Path from = dataFolder().toPath();
        // Files.walk visits a directory before its contents, so each target directory exists
        // before its files are copied into it.
        try (Stream<Path> files = Files.walk(from)) {
            // The method-reference cast lets the stream be looped with a plain for, while the try
            // still closes it.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        // The arguments are read in pairs, so an odd count fails on the missing content at i + 1.
        for (int i = 0; i < pathAndContent.length; i += 2) {
            Path target = copy.resolve(pathAndContent[i]);
            // The old file is removed first; with null content it stays removed, and the server
            // then finds no such file.
            Files.deleteIfExists(target);
            if (pathAndContent[i + 1] != null) {
                Files.createDirectories(target.getParent());
                Files.write(target, pathAndContent[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        System.setProperty("news.data", copy.toString());
        return copy.toFile();
    }

    @Override
    public Statement apply(final Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                ensureStarted();
                // The value is saved before the test; null means it was unset, and then it is
                // cleared again instead of being set.
                String data = System.getProperty("news.data");
                try {
                    base.evaluate();
                } finally {
                    if (data == null) {
                        System.clearProperty("news.data");
                    } else {
                        System.setProperty("news.data", data);
                    }
                }
            }
        };
    }
}
