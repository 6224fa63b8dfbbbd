// A plain stand-in for the game's server, for the tests only: it serves the latest version, the
// game package zipped on the fly from a folder of game files, and its pages for online play.
package com.prinetro.fire233;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServer {

    private final HttpServer mServer;
    private final Path mGameFolder;

    public GameServer(int port, Path gameFolder) throws IOException {
        mGameFolder = gameFolder;
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/version", exchange -> send(exchange, String.valueOf(version()).getBytes()));
        mServer.createContext("/game.zip", exchange -> send(exchange, zip()));
        mServer.createContext("/game/", exchange -> send(exchange, Files.readAllBytes(
                mGameFolder.resolve(exchange.getRequestURI().getPath().substring(6)))));
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private static void send(HttpExchange exchange, byte[] data) throws IOException {
        exchange.sendResponseHeaders(200, data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }

    /** The latest version: when a game file last changed, in seconds. */
    private long version() throws IOException {
        long version = 0;
        for (Path file : files()) {
            version = Math.max(version, Files.getLastModifiedTime(file).toMillis() / 1000);
        }
        return version;
    }

    private byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files()) {
                zip.putNextEntry(new ZipEntry(mGameFolder.relativize(file).toString()));
                zip.write(Files.readAllBytes(file));
            }
        }
        return bytes.toByteArray();
    }

    private List<Path> files() throws IOException {
        try (Stream<Path> paths = Files.walk(mGameFolder)) {
            return paths.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }
}
