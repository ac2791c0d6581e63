// Stand-in for the unserved Firebase Realtime Database library: a node, fetched once as <server><path>.json.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // The path is appended to the configured server URL as given, with no check or
                // encoding; Firebase rejects paths containing . # $ [ or ].
                HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("stubs.server.url") + path + ".json").openConnection();
                try {
                    if (connection.getResponseCode() >= 400) throw new IOException("HTTP " + connection.getResponseCode());
                    String body;
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                        body = reader.lines().collect(Collectors.joining("\n"));
                    }
                    DataSnapshot snapshot = new DataSnapshot(new JSONTokener(body).nextValue());
                    main.post(() -> listener.onDataChange(snapshot));
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // -24 is the network error code of the real library.
                main.post(() -> listener.onCancelled(new DatabaseError(-24, e.toString())));
            }
        }).start();
    }
}
