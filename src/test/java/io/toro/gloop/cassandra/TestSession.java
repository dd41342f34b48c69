/*
 * Opens one cluster and session when the class first loads, so every test class shares one
 * connection; the keyspace is created on first use and then made current.
 */
package io.toro.gloop.cassandra;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;

/**
 * The tests' session, in keyspace gloop_test, on the server at CASSANDRA_HOST (127.0.0.1 by
 * default), port 9042: the one that cassandra/start runs.
 */
public final class TestSession {
    public static final Cluster CLUSTER = Cluster.builder()
        .addContactPoint(System.getenv().getOrDefault("CASSANDRA_HOST", "127.0.0.1")).withPort(9042).build();
    /**
     * Set after CLUSTER because static fields initialise in order and connect uses CLUSTER.
     */
    public static final Session SESSION = connect();

    private TestSession() {
    }

    private static Session connect() {
        Session session = CLUSTER.connect();
        session.execute("CREATE KEYSPACE IF NOT EXISTS gloop_test WITH replication = "
            + "{'class': 'SimpleStrategy', 'replication_factor': 1}");
        session.execute("USE gloop_test");
        return session;
    }
}
