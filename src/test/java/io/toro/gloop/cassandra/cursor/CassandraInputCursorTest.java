/*
 * Tests the Cassandra input cursor over three rows of one partition, with a template model and
 * without one. readAll drains a cursor through the hasNext, nextRecord, getValue loop and collects
 * each row's model.
 */
package io.toro.gloop.cassandra.cursor;

import static io.toro.gloop.cassandra.TestSession.SESSION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.object.builder.GloopModelBuilder;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CassandraInputCursorTest {

    @BeforeAll
    static void fill() {
        // team is the partition key and id the clustering key, so team 1's rows come back ordered
        // by id: 1, 2, 3.
        SESSION.execute("CREATE TABLE IF NOT EXISTS people (team int, id int, name text, PRIMARY KEY (team, id))");
        for (int id = 1; id <= 3; id++) {
            // Cassandra inserts overwrite, so rerunning leaves the same three rows.
            SESSION.execute("INSERT INTO people (team, id, name) VALUES (?, ?, ?)", 1, id, "person " + id);
        }
    }

    private static List<GloopModel> readAll(GloopModel template) {
        // The second test passes a null template through unchanged.
        CassandraInputCursor cursor = new CassandraInputCursor(template,
            SESSION.execute("SELECT team, id, name FROM people WHERE team = 1"), new GloopExecutionContext());
        List<GloopModel> rows = new ArrayList<>();
        while (cursor.hasNext()) {
            cursor.nextRecord();
            // Each row must be a separate model, since the list keeps all of them.
            rows.add((GloopModel) cursor.getValue());
        }
        // After the last row, moving on leaves no value.
        assertFalse(cursor.hasNext());
        cursor.nextRecord();
        assertNull(cursor.getValue());
        return rows;
    }

    @Test
    void readsEachRowIntoItsOwnCopyOfTheTemplate() {
        GloopModel template = GloopModelBuilder.New("person").properties(new GloopInteger("team", null),
            new GloopInteger("id", null), new GloopString("name", null)).build();

        List<GloopModel> rows = readAll(template);

        // Ids 1, 2, 3 in order show that each kept model holds its own row, not the last one read.
        assertEquals(List.of(1, 2, 3), rows.stream().map(row -> row.get("id")).toList());
        // Each copy keeps the template's alias.
        assertEquals("person", rows.get(0).getAlias());
        // The template itself stays empty, so the cursor fills copies only.
        assertNull(template.get("id"));
    }

    @Test
    void readsEveryColumnWithoutTemplate() {
        List<GloopModel> rows = readAll(null);

        assertEquals(3, rows.size());
        // Without a template the cursor's model is named cassandraRow and takes every selected
        // column.
        assertEquals("cassandraRow", rows.get(0).getAlias());
        // Map.of compares by content, so this checks values only, not column order.
        assertEquals(Map.of("team", 1, "id", 1, "name", "person 1"), rows.get(0).getValue());
    }
}
