/*
 * Tests that the Cassandra output cursor writes appended records in batches of the given size and
 * writes the remainder on close. Each record is filled into the model that getValue returns and
 * then appended.
 */
package io.toro.gloop.cassandra.cursor;

import static io.toro.gloop.cassandra.TestSession.SESSION;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.object.builder.GloopModelBuilder;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CassandraOutputCursorTest {

    private static long written() {
        // count(*) over partition team 1 counts the rows the server has stored so far.
        return SESSION.execute("SELECT count(*) FROM written WHERE team = 1").one().getLong(0);
    }

    @Test
    void writesInBatchesAndTheRestOnClose() {
        SESSION.execute("CREATE TABLE IF NOT EXISTS written (team int, id int, name text, PRIMARY KEY (team, id))");
        // Truncating first makes the counts start from zero on reruns.
        SESSION.execute("TRUNCATE written");
        GloopModel reference = GloopModelBuilder.New("person").properties(new GloopInteger("team", null),
            new GloopInteger("id", null), new GloopString("name", null)).build();
        // The 2 is the batch size, as the counts below bear out.
        CassandraOutputCursor cursor = new CassandraOutputCursor(reference, 2, SESSION,
            SESSION.prepare("INSERT INTO written (team, id, name) VALUES (?, ?, ?)"), new GloopExecutionContext());

        List<Long> counts = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            // Every property is put before each append, so no value carries over from the previous
            // record.
            GloopModel person = (GloopModel) cursor.getValue();
            person.put("team", 1);
            person.put("id", id);
            person.put("name", "person " + id);
            cursor.append();
            counts.add(written());
        }
        cursor.close();

        // Nothing after the first append, both rows after the second, and the third held until
        // close.
        assertEquals(List.of(0L, 2L, 2L), counts);
        assertEquals(3L, written());
        // size counts appended records, 3, however many were flushed.
        assertEquals(3L, cursor.size());
        assertEquals("person 3", SESSION.execute("SELECT name FROM written WHERE team = 1 AND id = 3").one().getString(0));
    }
}
