/*
 * Stores GloopModel values in Cassandra varchar columns as JSON text. The binary path writes and
 * reads UTF-8 bytes, and the CQL literal path quotes and unquotes the same JSON. Both paths
 * produce JSON with asJson(false, false) and rebuild the model with GloopObject.fromJson.
 */
package io.toro.gloop.cassandra;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.ParseUtils;
import com.datastax.driver.core.ProtocolVersion;
import com.datastax.driver.core.TypeCodec;
import com.datastax.driver.core.exceptions.InvalidTypeException;

import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class GloopCassandraCodec extends TypeCodec<GloopModel> {
    public GloopCassandraCodec() {
        super(DataType.varchar(), GloopModel.class);
    }

    @Override
    public ByteBuffer serialize(final GloopModel value, final ProtocolVersion protocolVersion) throws InvalidTypeException {
        // A model whose value is null is written as a null cell rather than as JSON.
        if ((null == value) || (null == value.getValue())) {
            return null;
        }

        return ByteBuffer.wrap(value.asJson(false, false).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public GloopModel deserialize(final ByteBuffer bytes, final ProtocolVersion protocolVersion)
            throws InvalidTypeException {

        if ((null == bytes) || (0 == bytes.remaining())) {
            return null;
        }

        final byte[] b = new byte[bytes.remaining()];
        // duplicate() copies the bytes without moving the caller's buffer position.
        bytes.duplicate().get(b);

        return (GloopModel) GloopObject.fromJson(new ByteArrayInputStream(b));
    }

    @Override
    public String format(final GloopModel value) throws InvalidTypeException {
        if (null == value) {
            return "NULL";
        }

        // A varchar literal: the JSON in single quotes, with its own single quotes doubled.
        return ParseUtils.quote(value.asJson(false, false));
    }

    @Override
    public GloopModel parse(final String value) throws InvalidTypeException {
        // Empty text and the NULL keyword in any letter case both read as null, which matches what
        // format writes for a null value.
        if ((null == value) || value.isEmpty() || value.equalsIgnoreCase("NULL")) {
            return null;
        }

        // The quotes are stripped before parsing, so text from format parses back into a model.
        return (GloopModel) GloopObject.fromJson(ParseUtils.unquote(value));
    }
}
