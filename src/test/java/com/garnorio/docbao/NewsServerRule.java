package com.garnorio.docbao;

import java.io.File;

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
        return new File(System.getProperty("news.data", NewsServer.DEFAULT_DATA));
    }

    public static synchronized void ensureStarted() throws Exception {
        if (System.getProperty("news.server.started") == null) {
            new NewsServer(dataFolder()).start(80, 443);
            System.setProperty("news.server.started", dataFolder().getAbsolutePath());
        }
    }

    @Override
    public Statement apply(final Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                ensureStarted();
                base.evaluate();
            }
        };
    }
}
