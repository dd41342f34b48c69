/*
 * Buffers GloopModel records into a BatchStatement and sends them through the session in groups.
 * Each append binds the current value to the prepared statement, adds it to the batch, and
 * executes the batch once batchSize rows have accumulated. Calling close after the last append
 * sends any partial batch.
 */
package io.toro.gloop.cassandra.cursor;

import com.datastax.driver.core.BatchStatement;
import com.datastax.driver.core.ColumnDefinitions;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.Session;

import io.toro.gloop.cassandra.GloopCassandraUtils;
import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.object.cursor.AbstractOutputCursor;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;

import java.util.List;

public class CassandraOutputCursor extends AbstractOutputCursor {

    private int batchSize;
    private Session session;
    private PreparedStatement preparedStatement;
    private BatchStatement batchStatement;
    int counter=0;
    private List<ColumnDefinitions.Definition> defs;

    public CassandraOutputCursor(GloopModel referenceModel, int batchSize, Session session, PreparedStatement preparedStatement,GloopExecutionContext context) {
        super(referenceModel, context);
        this.session = session;
        this.preparedStatement = preparedStatement;
        // Bind variables in statement order; append fills its values array in this same order.
        defs = preparedStatement.getVariables().asList();
        this.batchSize = batchSize;
        this.batchStatement = new BatchStatement();
    }

    public void append() {
        Object [] values = new Object[defs.size()];
        int colCounter=0;
        GloopModel val = (GloopModel)getValue();
        for (ColumnDefinitions.Definition def: defs) {
            // Reads each variable from the model under its name plus the $Gloop suffix and
            // converts it to that variable's driver type.
            values[colCounter++] = GloopCassandraUtils.toCassandraObject((GloopObject) val.get(def.getName()+"$Gloop"),def.getType());
        }
        batchStatement.add(preparedStatement.bind(values));
        counter++;
        setSize(size()+1L);
        // With batchSize 3, the third, sixth and ninth appends execute and reset the batch; a
        // batchSize of zero or less flushes on every append.
        if (counter>=batchSize) {
            session.execute(batchStatement);
            batchStatement = new BatchStatement();
            counter=0;
        }
    }

    public void close() {
        // With batchSize 3 and seven appends, the seventh row is sent here; with nothing pending,
        // nothing executes.
        if (counter>0) {
            session.execute(batchStatement);
            batchStatement = new BatchStatement();
            counter=0;
        }
    }
}
