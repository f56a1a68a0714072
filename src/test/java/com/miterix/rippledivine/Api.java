package com.miterix.rippledivine;

import apistub.ApiServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The API stand-in the tests run against: one server on a free port, over a copy of stubs/data
 * that up() lays anew, so that a test may change it.
 */
final class Api {

    static Path data;
    static String url;
    private static int port;
    private static ApiServer server;

    static void up() throws IOException {
        Path sample = Paths.get("stubs/data");
        if (data == null) {
            data = Files.createTempDirectory("api");
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            url = "http://localhost:" + port + "/";
            System.setProperty("api.url", url);
        }
        Files.deleteIfExists(data.resolve("feedback.tsv"));
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = data.resolve(sample.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        if (server == null) {
            server = new ApiServer(port, data);
        }
    }

    static void down() {
        server.stop();
        server = null;
    }
}
