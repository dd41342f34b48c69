/*
 * Sets up its own keyspace, a user-defined type and a table whose columns cover text, list, map,
 * frozen UDT and tuple, then drives both cursors with one shared execution context. The output
 * cursor's model is refilled for each order and appended, and close writes what is left of the
 * last batch before reading starts. Values are put by column name, so the reference model's
 * aliases must match the INSERT's columns.
 */
package io.toro.gloop.cassandra.example;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;

import io.toro.gloop.cassandra.cursor.CassandraInputCursor;
import io.toro.gloop.cassandra.cursor.CassandraOutputCursor;
import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.object.builder.GloopModelBuilder;
import io.toro.gloop.object.property.GloopBigDecimal;
import io.toro.gloop.object.property.GloopBoolean;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;

import java.math.BigDecimal;
import java.util.List;

/**
 * Writes three orders to Cassandra through CassandraOutputCursor, reads them back through
 * CassandraInputCursor and prints each row as JSON. The server is the one at CASSANDRA_HOST
 * (127.0.0.1 by default), port 9042.
 */
public class CassandraExample {
    public static void main(String[] args) {
        String host = System.getenv().getOrDefault("CASSANDRA_HOST", "127.0.0.1");
        // try-with-resources closes the cluster, and its session with it, when main ends or fails.
        try (Cluster cluster = Cluster.builder().addContactPoint(host).withPort(9042).build()) {
            Session session = cluster.connect();
            session.execute("CREATE KEYSPACE IF NOT EXISTS gloop_example WITH replication = "
                + "{'class': 'SimpleStrategy', 'replication_factor': 1}");
            session.execute("USE gloop_example");
            // address must exist before orders declares ship_to as frozen<address>.
            session.execute("CREATE TYPE IF NOT EXISTS address (street text, city text)");
            session.execute("CREATE TABLE IF NOT EXISTS orders (id int PRIMARY KEY, details text, items list<text>, "
                + "prices map<text, decimal>, ship_to frozen<address>, total tuple<int, decimal>)");

            // Every column that the INSERT binds is a property of the reference model; items is a list.
            GloopString items = new GloopString("items", null);
            // As an array, items holds a list, which put later replaces with the List given.
            items.setArray(true);
            // prices, ship_to and total start as empty models; put later swaps in whole models,
            // since a property put under a known name replaces the child.
            GloopModel reference = GloopModelBuilder.New("order").properties(new GloopInteger("id", null),
                new GloopString("details", null), items, new GloopModel("prices"), new GloopModel("ship_to"),
                new GloopModel("total")).build();
            GloopExecutionContext context = new GloopExecutionContext();

            // With batch size 2 the first two orders go out together and the third on close.
            CassandraOutputCursor output = new CassandraOutputCursor(reference, 2, session, session.prepare(
                "INSERT INTO orders (id, details, items, prices, ship_to, total) VALUES (?, ?, ?, ?, ?, ?)"),
                context);
            // BigDecimal is immutable, so every order can share this one.
            BigDecimal tea = new BigDecimal("2.00");
            for (int id = 1; id <= 3; id++) {
                // For id 1 this is 1.50, so its total is 2.00 + 1.50 = 3.50.
                BigDecimal cake = new BigDecimal(id + ".50");
                GloopModel order = (GloopModel) output.getValue();
                // The model is closed, so a name missing from the reference model would throw
                // IllegalArgumentException.
                order.put("id", id);
                // The model column holds a model as the codec writes it.
                order.put("details", GloopModelBuilder.New("details")
                    .properties(new GloopBoolean("gift", id == 2)).build().asJson(false, false));
                // Two items per order, for example "tea" and "cake 2" for order 2.
                order.put("items", List.of("tea", "cake " + id));
                // Each child's alias becomes a map key for its decimal, for example tea to 2.00
                // and "cake 1" to 1.50 for order 1.
                order.put("prices", GloopModelBuilder.New("prices").properties(
                    new GloopBigDecimal("tea", tea), new GloopBigDecimal("cake " + id, cake)).build());
                // Child aliases match the address type's fields, street and city.
                order.put("ship_to", GloopModelBuilder.New("ship_to").properties(
                    new GloopString("street", id + " Main Street"), new GloopString("city", "Springfield")).build());
                // Parts in tuple order, the int count 2 and then the decimal sum, 3.50 for order
                // 1.
                order.put("total", GloopModelBuilder.New("total").properties(
                    new GloopInteger("tupleEntry0", 2), new GloopBigDecimal("tupleEntry1", tea.add(cake))).build());
                output.append();
            }
            // Must come before reading, since the third order waits in the unfilled batch until
            // then.
            output.close();

            // A null template makes the input cursor build a model of every selected column.
            CassandraInputCursor input =
                new CassandraInputCursor(null, session.execute("SELECT * FROM orders"), context);
            // Rows arrive in partition token order, not necessarily by id.
            while (input.hasNext()) {
                input.nextRecord();
                // asJson(false, false) prints compact JSON and leaves out null-valued properties.
                System.out.println(((GloopModel) input.getValue()).asJson(false, false));
            }
        }
    }
}
