// Stand-in for the unserved Firebase Realtime Database library: told the value of a node, or why it could not be read.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
