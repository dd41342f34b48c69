/*
 * Tests a codec that maps GloopModel to Cassandra values, through a live server and directly.
 * person builds one model with string, int, double, boolean and nested-model properties, and
 * assertPerson checks it after each round trip. The tests use the shared TestSession cluster and
 * session, so a server must be reachable.
 */
package io.toro.gloop.cassandra;

import static io.toro.gloop.cassandra.TestSession.CLUSTER;
import static io.toro.gloop.cassandra.TestSession.SESSION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.datastax.driver.core.ProtocolVersion;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import io.toro.gloop.object.builder.GloopModelBuilder;
import io.toro.gloop.object.property.GloopBoolean;
import io.toro.gloop.object.property.GloopDouble;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class GloopCassandraCodecTest {
    private final GloopCassandraCodec codec = new GloopCassandraCodec();

    private static GloopModel person() {
        return GloopModelBuilder.New("person").properties(
            new GloopString("name", "Ada"), new GloopInteger("age", 36), new GloopDouble("score", 1.5),
            new GloopBoolean("active", true),
            GloopModelBuilder.New("home").properties(new GloopString("city", "Zürich")).build()).build();
    }

    private static void assertPerson(GloopModel model) {
        assertEquals("Ada", model.get("name"));
        // The model read back must give Integer 36 and Double 1.5, so the codec must restore
        // number types, not only text.
        assertEquals(36, model.get("age"));
        assertEquals(1.5, model.get("score"));
        assertEquals(true, model.get("active"));
        // The non-ASCII city checks that text survives encoding both ways.
        assertEquals("Zürich", ((GloopModel) model.get("home")).get("city"));
    }

    @Test
    void storesModelInTextColumn() {
        // Registration here covers the binding and reading below; the other tests call the codec
        // directly and need no registry.
        CLUSTER.getConfiguration().getCodecRegistry().register(codec);
        SESSION.execute("CREATE TABLE IF NOT EXISTS documents (id int PRIMARY KEY, doc text)");

        // A prepared statement sends the model as a bound value.
        SESSION.execute(SESSION.prepare("INSERT INTO documents (id, doc) VALUES (?, ?)").bind(1, person()));

        // Asking for GloopModel.class makes the driver pick the registered codec to read the text.
        assertPerson(SESSION.execute("SELECT doc FROM documents WHERE id = 1").one().get("doc", GloopModel.class));

        // Here the driver writes the model into the statement as a CQL literal.
        SESSION.execute(
            QueryBuilder.insertInto("documents").value("id", 2).value("doc", person()).setForceNoValues(true));
        // Row 2 was written from the literal, so reading it back checks that format's output is
        // accepted by the server and read back intact.
        assertPerson(
            SESSION.execute("SELECT doc FROM documents WHERE id = ?", 2).one().get("doc", GloopModel.class));
    }

    @Test
    void formatsAndParsesCqlLiteral() {
        // format then parse must round-trip without a server.
        assertPerson(codec.parse(codec.format(person())));
        // A null model formats as the CQL keyword NULL and parses back to null.
        assertEquals("NULL", codec.format(null));
        assertNull(codec.parse("NULL"));
    }

    @Test
    void readsAndWritesNothingAsNull() {
        // An empty buffer reads as null rather than failing to parse.
        assertNull(codec.deserialize(ByteBuffer.allocate(0), ProtocolVersion.V4));

        GloopModel entries = new GloopModel("entries");
        entries.setArray(true);
        // setArray gave the array an empty list; clearing it to null makes serialize return null
        // instead of bytes.
        entries.setValue(null);
        assertNull(codec.serialize(entries, ProtocolVersion.V4));
    }
}
