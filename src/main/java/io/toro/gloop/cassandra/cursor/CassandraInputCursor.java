/*
 * Turns a driver ResultSet into a cursor of GloopModel rows. Each nextRecord call pulls one row,
 * converts every column with GloopCassandraUtils into a fresh model, and getValue returns that
 * model until the next call.
 */
package io.toro.gloop.cassandra.cursor;

import com.datastax.driver.core.ColumnDefinitions;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;

import io.toro.gloop.cassandra.GloopCassandraUtils;
import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.object.cursor.AbstractGloopCursor;
import io.toro.gloop.object.property.GloopModel;

import java.util.Iterator;

public class CassandraInputCursor extends AbstractGloopCursor {
    Iterator<Row> iterator;
    GloopExecutionContext context;
    private GloopModel modelTemplate;
    private GloopModel currentRow=null;

    public CassandraInputCursor(GloopModel modelTemplate, ResultSet resultSet,GloopExecutionContext context) {
        super(context);
        this.modelTemplate = modelTemplate;
        iterator = resultSet.iterator();
        this.context = context;
    }

    @Override
    public boolean hasNext() {
        boolean hasNext = iterator.hasNext();
        // Closes the cursor as soon as the row iterator is exhausted, even when only hasNext is
        // checked.
        if (!hasNext) close();
        return hasNext;
    }

    @Override
    public void nextRecord() {
        super.nextRecord();
        if (hasNext()) {
            // Each row starts either as a new empty model or as a clone of the template.
            if (modelTemplate==null) {
                currentRow = new GloopModel("cassandraRow",true);
            } else {
                currentRow = modelTemplate.clone();
            }
            Row row = iterator.next();
            // index follows column definition order, so getObject reads the value matching each
            // def.
            int index=0;
            for (ColumnDefinitions.Definition def: row.getColumnDefinitions().asList()) {
                currentRow.put(def.getName(),GloopCassandraUtils.toGloopObject(def.getName(),def.getType(),row.getObject(index++)));
            }
        } else {
            // Past the last row, getValue returns null.
            currentRow = null;
        }
    }

    @Override
    public Object getValue() {
        return currentRow;
    }

}
