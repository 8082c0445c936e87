/*
 * Serves JSON that a test writes, with every ' turned into ", from a new file in this temporary
 * folder through a stub server on port 8321. After each test the server is stopped before the
 * folder itself is cleaned up.
 */
package com.lormevio.accounting.ad;

import com.lormevio.stub.StubServer;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The ad server's stand-in serving a JSON file the test writes (' stands for ").
 */
public class AdStub extends TemporaryFolder {

    private StubServer server;

    public void serve(String json) throws Exception {
        File file = newFile();
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(8321, "k", file);
    }

    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Override
    protected void after() {
        stop();
        super.after();
    }
}
