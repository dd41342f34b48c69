/*
 * Tests conversions between Cassandra column values and Gloop properties against a live table that
 * covers every CQL column kind, including collections, a nested frozen list, user-defined types
 * and a tuple. The round-trip test reads a row inserted as JSON, turns each column into a property
 * and back, writes the result as a second row and compares every column. Other tests bind
 * hand-built properties, check conversions from other Java types, and expect
 * IllegalArgumentException for mismatched kinds.
 */
package io.toro.gloop.cassandra;

import static io.toro.gloop.cassandra.TestSession.CLUSTER;
import static io.toro.gloop.cassandra.TestSession.SESSION;
import static java.util.stream.Collectors.joining;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.datastax.driver.core.ColumnDefinitions.Definition;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.LocalDate;
import com.datastax.driver.core.Row;

import io.toro.gloop.object.builder.GloopModelBuilder;
import io.toro.gloop.object.builder.GloopObjectObjectBuilder;
import io.toro.gloop.object.property.GloopDate;
import io.toro.gloop.object.property.GloopLong;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GloopCassandraUtilsTest {

    @BeforeAll
    static void createTable() {
        // point must exist before place nests it as frozen<point>, and place before kinds uses it.
        SESSION.execute("CREATE TYPE IF NOT EXISTS point (x int, y int)");
        SESSION.execute("CREATE TYPE IF NOT EXISTS place (name text, days map<text, date>, at frozen<point>, "
            + "stay duration)");
        // id is the only key, so each test writes its own row id, 1 to 4, and leaves the others
        // alone.
        SESSION.execute("CREATE TABLE IF NOT EXISTS kinds (id int PRIMARY KEY, c_ascii ascii, c_text text, "
            + "c_varchar varchar, c_bigint bigint, c_time time, c_blob blob, c_boolean boolean, c_inet inet, "
            + "c_int int, c_date date, c_decimal decimal, c_double double, c_float float, c_uuid uuid, "
            + "c_timeuuid timeuuid, c_timestamp timestamp, c_varint varint, c_smallint smallint, "
            + "c_tinyint tinyint, c_duration duration, c_list list<int>, c_set set<text>, "
            + "c_map map<text, date>, c_nested list<frozen<list<int>>>, c_udt frozen<place>, "
            + "c_tuple tuple<int, text>)");
    }

    private static DataType type(String column) {
        // Reads the column's type from the driver's schema metadata for keyspace gloop_test, the
        // one TestSession made current.
        return CLUSTER.getMetadata().getKeyspace("gloop_test").getTable("kinds").getColumn(column).getType();
    }

    private static Row insertAndRead(int id, List<String> columns, List<Object> values) {
        // One placeholder per column, so columns c_map and c_udt give "?, ?" after the fixed one
        // for id.
        String marks = columns.stream().map(c -> "?").collect(joining(", "));
        List<Object> bound = new ArrayList<>(values);
        // id goes first to match the "(id, ...) VALUES (?, ..." order.
        bound.add(0, id);
        // Prepared anew on each call, so each test's column list gets its own statement.
        SESSION.execute(SESSION.prepare("INSERT INTO kinds (id, " + String.join(", ", columns) + ") VALUES (?, "
            + marks + ")").bind(bound.toArray()));
        // Reads the whole row back by key, so the test sees what the server stored.
        return SESSION.execute("SELECT * FROM kinds WHERE id = ?", id).one();
    }

    @Test
    void everyColumnKindReadsBackEqual() {
        // The blob's 0xff is no valid text, so it comes back whole only as bytes.
        SESSION.execute("INSERT INTO kinds JSON ?", "{\"id\": 1, \"c_ascii\": \"a\", \"c_text\": \"Zoë\", "
            + "\"c_varchar\": \"v\", \"c_bigint\": 9000000000, \"c_time\": \"08:12:54.123456789\", "
            + "\"c_blob\": \"0xff00\", \"c_boolean\": true, \"c_inet\": \"127.0.0.1\", \"c_int\": 42, "
            + "\"c_date\": \"2024-02-29\", \"c_decimal\": 12.345, \"c_double\": 1.5, \"c_float\": 2.5, "
            + "\"c_uuid\": \"5e9a4cd2-3a3b-4a7c-9d4b-2f1f0c2f6a01\", "
            + "\"c_timeuuid\": \"50554d6e-29bb-11e5-b345-feff819cdc9f\", \"c_timestamp\": \"2024-02-29 10:00:00+0000\", "
            + "\"c_varint\": 123456789012345678901234567890, \"c_smallint\": 7, \"c_tinyint\": 3, "
            + "\"c_duration\": \"1mo2d3h\", "
            + "\"c_list\": [1, 2], \"c_set\": [\"a\", \"b\"], \"c_map\": {\"d\": \"2024-01-01\"}, "
            + "\"c_nested\": [[1], [2, 3]], \"c_udt\": {\"name\": \"home\", \"days\": {\"d\": \"2024-01-01\"}, "
            + "\"at\": {\"x\": 1, \"y\": 2}, \"stay\": \"3d\"}, \"c_tuple\": [5, \"five\"]}");
        // Row 1, written through the server's own JSON parsing, is the reference that the
        // converted values must match.
        Row first = SESSION.execute("SELECT * FROM kinds WHERE id = 1").one();

        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        // The definitions follow the table's column order from SELECT *, so values line up with
        // columns.
        for (Definition def : first.getColumnDefinitions()) {
            // id is left out because insertAndRead binds it itself.
            if (!def.getName().equals("id")) {
                columns.add(def.getName());
                // Each value goes from Cassandra to Gloop and back using the column's own type;
                // first.getObject gives the driver's default Java type, such as LocalDate for
                // date.
                values.add(GloopCassandraUtils.toCassandraObject(
                    GloopCassandraUtils.toGloopObject(def.getName(), def.getType(), first.getObject(def.getName())),
                    def.getType()));
            }
        }
        // Writing the converted values as row 2 checks that the driver accepts the Java types
        // toCassandraObject returns.
        Row second = insertAndRead(2, columns, values);

        for (String column : columns) {
            // Comparing column by column, with the column name as the failure message, pins a
            // failure to one kind.
            assertEquals(first.getObject(column), second.getObject(column), column);
        }
    }

    @Test
    void plainModelsForMapsKeepTheirConversion() {
        // A map column (toCassandraObject's MAP branch) and a map field (toCassandraValue's).
        GloopModel days = GloopModelBuilder.New("c_map").properties(new GloopDate("d", new Date(0))).build();
        // days inside place is a plain model shaped like the map column's, so both paths must turn
        // its child into a map entry.
        GloopModel place = GloopModelBuilder.New("c_udt").properties(new GloopString("name", "home"),
            GloopModelBuilder.New("days").properties(new GloopDate("d", new Date(0))).build()).build();

        Row row = insertAndRead(3, List.of("c_map", "c_udt"), List.of(
            GloopCassandraUtils.toCassandraObject(days, type("c_map")),
            GloopCassandraUtils.toCassandraObject(place, type("c_udt"))));

        // Both Date(0) values must come back as day 0 since the epoch, under key d.
        Map<String, LocalDate> expected = Map.of("d", LocalDate.fromDaysSinceEpoch(0));
        assertEquals(expected, row.getMap("c_map", String.class, LocalDate.class));
        assertEquals(expected, row.getUDTValue("c_udt").getMap("days", String.class, LocalDate.class));
    }

    @Test
    void oneValueForSetColumnBindsAsSet() {
        // A single string for a set<text> column is wrapped into a one-element set rather than
        // rejected.
        Row row = insertAndRead(4, List.of("c_set"),
            List.of(GloopCassandraUtils.toCassandraObject(new GloopString("c_set", "a"), type("c_set"))));

        assertEquals(Set.of("a"), row.getSet("c_set", String.class));
    }

    @Test
    void convertsValuesOfOtherJavaTypes() {
        // For a blob column a string becomes its UTF-8 bytes, 8 of them for "Zoë €", with ë taking
        // two and € three.
        assertEquals(ByteBuffer.wrap("Zoë €".getBytes(StandardCharsets.UTF_8)),
            GloopCassandraUtils.toCassandraObject(new GloopString("c_blob", "Zoë €"), type("c_blob")));
        // A java.time.Duration of one hour becomes the driver's Duration with 0 months, 0 days and
        // 3,600,000,000,000 nanoseconds.
        assertEquals(com.datastax.driver.core.Duration.newInstance(0, 0, 3_600_000_000_000L),
            GloopCassandraUtils.toCassandraObject(
                GloopObjectObjectBuilder.New("c_duration").value(Duration.ofHours(1)).build(), type("c_duration")));
    }

    @Test
    void rejectsValuesOfAnotherKind() {
        // The point type is looked up directly, since no column of kinds has type point alone.
        DataType point = CLUSTER.getMetadata().getKeyspace("gloop_test").getUserType("point");
        // x is int in point, so a GloopLong is rejected rather than narrowed.
        GloopModel longForInt = GloopModelBuilder.New("at").properties(new GloopLong("x", 1L)).build();

        assertThrows(IllegalArgumentException.class, () -> GloopCassandraUtils.toCassandraObject(longForInt, point));
        // A user-defined type needs a model, so a plain string for c_udt is rejected.
        assertThrows(IllegalArgumentException.class,
            () -> GloopCassandraUtils.toCassandraObject(new GloopString("c_udt", "home"), type("c_udt")));
        // A single string "5" is not taken as a whole tuple<int, text>.
        assertThrows(IllegalArgumentException.class,
            () -> GloopCassandraUtils.toCassandraObject(new GloopString("c_tuple", "5"), type("c_tuple")));
    }
}
