/*
 * Converts values between the Gloop object model and the Cassandra Java driver, guided in every
 * case by a CQL DataType. All four methods are static and share no state. Writing goes through
 * toCassandraObject, which reads simple native values straight from a GloopObject and hands the
 * rest to toCassandraValue. That method checks or converts a plain Java value for each type,
 * builds lists, sets and maps, and calls back into toCassandraObject for UDT and tuple models, so
 * the two recurse into each other for nested types. Reading goes through toGloopObject: maps
 * become arrays of name/value entry models, tuples become models of tupleEntryN children, and UDTs
 * become models of field-named children, all shapes that toCassandraObject accepts back;
 * getTypeToken supplies the driver's type token when UDT fields are set.
 */
package io.toro.gloop.cassandra;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.LocalDate;
import com.datastax.driver.core.TupleType;
import com.datastax.driver.core.TupleValue;
import com.datastax.driver.core.TypeTokens;
import com.datastax.driver.core.UDTValue;
import com.datastax.driver.core.UserType;
import com.google.common.reflect.TypeToken;

import io.toro.gloop.object.builder.GloopModelBuilder;
import io.toro.gloop.object.builder.GloopObjectObjectBuilder;
import io.toro.gloop.object.cursor.GloopCursor;
import io.toro.gloop.object.property.GloopBigDecimal;
import io.toro.gloop.object.property.GloopBigInteger;
import io.toro.gloop.object.property.GloopBoolean;
import io.toro.gloop.object.property.GloopByte;
import io.toro.gloop.object.property.GloopByteArray;
import io.toro.gloop.object.property.GloopDate;
import io.toro.gloop.object.property.GloopDouble;
import io.toro.gloop.object.property.GloopFloat;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopLong;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.object.property.GloopObjectObject;
import io.toro.gloop.object.property.GloopShort;
import io.toro.gloop.object.property.GloopString;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The Class GloopCassandraUtils.
 */
public class GloopCassandraUtils {

    /**
     * To cassandra value.
     *
     * @param gloopValue the value
     * @param dataType   the data type
     * @return the object
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toCassandraValue(Object gloopValue, DataType dataType) {
        // Null returns before any type check, so a null value maps to null for every column type,
        // including collections, UDTs and tuples. The recursive calls for collection items and map
        // entries rely on this, so no branch below has to handle null.
        if (gloopValue == null) {
            return null;
        }

        // Native values are mostly checked rather than coerced. Only BLOB, INET, DATE, DURATION,
        // UUID and TIMEUUID build a new value from another class. For every type, a class not
        // listed in its branch throws IllegalArgumentException naming the column type.
        if (dataType instanceof DataType.NativeType) {
            switch (dataType.getName()) {
                case ASCII:
                case TEXT:
                case VARCHAR:
                    if (gloopValue instanceof String) {
                        return gloopValue;
                    } else {
                        throw new IllegalArgumentException("Gloop only supports String objects for "
                            + "Cassandra column type : " + dataType.getName());
                    }
                // BIGINT, COUNTER and TIME all travel as Long. An Integer is rejected here rather
                // than widened, so callers must supply the exact boxed type.
                case BIGINT:
                case COUNTER:
                case TIME:
                    if (gloopValue instanceof Long) {
                        return gloopValue;
                    } else {
                        throw new IllegalArgumentException("Gloop only supports Long objects for "
                            + "Cassandra column type : " + dataType.getName());
                    }
                case BLOB:
                    if (gloopValue instanceof ByteBuffer) {
                        return gloopValue;
                    } else if (gloopValue instanceof byte[]) {
                        // ByteBuffer.wrap backs the buffer with the given array instead of copying
                        // it, so later changes to the byte[] show through the buffer.
                        return ByteBuffer.wrap((byte[]) gloopValue);
                    } else if (gloopValue instanceof String) {
                        // String bytes are UTF-8, whatever the platform default charset.
                        return ByteBuffer.wrap(((String) gloopValue).getBytes(StandardCharsets.UTF_8));
                    } else {
                        throw new IllegalArgumentException("Gloop only supports String, byte[], "
                            + "and " + ByteBuffer.class.getName()
                            + " objects for Cassandra column type : " + dataType.getName());
                    }
                case BOOLEAN:
                    if (gloopValue instanceof Boolean) {
                        return gloopValue;
                    } else {
                        throw new IllegalArgumentException("Gloop only supports Boolean objects "
                            + "for Cassandra column type : " + dataType.getName());
                    }
                case INET:
                    if (gloopValue instanceof InetAddress) {
                        return gloopValue;
                    } else if (gloopValue instanceof String) {
                        try {
                            // InetAddress.getByName accepts a literal IP address or a host name,
                            // and a host name may need a name lookup. A name that cannot be
                            // resolved surfaces as IllegalArgumentException, with the
                            // UnknownHostException as its cause.
                            return InetAddress.getByName((String) gloopValue);
                        } catch (UnknownHostException e) {
                            throw new IllegalArgumentException("Could not convert " + gloopValue
                                + " to a " + InetAddress.class.getName() + " object", e);
                        }
                    } else {
                        throw new IllegalArgumentException("Gloop only supports String "
                            + "and " + InetAddress.class.getName()
                            + "objects for Cassandra column type : " + dataType.getName());
                    }
                case INT:
                    if (gloopValue instanceof Integer) {
                        return gloopValue;
                    } else {
                        throw new IllegalArgumentException("Gloop only supports Integer objects "
                            + "for Cassandra column type : " + dataType.getName());
                    }
                case DATE:
                    if (gloopValue instanceof Date) {
                        // A Date is reduced to its millisecond instant, and the driver's LocalDate
                        // derives a day count since the epoch from it.
                        return LocalDate.fromMillisSinceEpoch(((Date) gloopValue).getTime());
                    } else if (gloopValue instanceof LocalDate) {
                        return gloopValue;
                    } else if (gloopValue instanceof Duration) {
                        return LocalDate.fromMillisSinceEpoch(((Duration) gloopValue).toMillis());
                    } else {
                        throw new IllegalArgumentException("Gloop only supports Date, "
                            + "java.time.Duration, and " + LocalDate.class.getName()
                            + "  objects for Cassandra column type : " + dataType.getName());
                    }
                case DURATION:
                    if (gloopValue instanceof com.datastax.driver.core.Duration) {
                        return gloopValue;
                    } else if (gloopValue instanceof Duration) {
                        // A java.time.Duration has no months or days, only its length.
                        return com.datastax.driver.core.Duration.newInstance(0, 0,
                            ((Duration) gloopValue).toNanos());
                    } else {
                        throw new IllegalArgumentException("Gloop only supports java.time.Duration, and "
                            + com.datastax.driver.core.Duration.class.getName()
                            + " objects for Cassandra column type : " + dataType.getName());
                    }
                case DECIMAL:
                    if (gloopValue instanceof BigDecimal) {
                        return gloopValue;
                    } else {
                        throw new IllegalArgumentException("Gloop only supports BigDecimal objects "
                            + "for Cassandra column type : " + dataType.getName());
                    }
                case DOUBLE:
                    if (gloopValue instanceof Double) {
                        return gloopValue;
                    } else {
                        throw new IllegalArgumentException("Gloop only supports Double objects "
                            + "for Cassandra column type : " + dataType.getName());
                    }
                case FLOAT:
                    if (gloopValue instanceof Float) {
                        return gloopValue;
                    } else {
                        throw new IllegalArgumentException("Gloop only supports Float objects "
                            + "for Cassandra column type : " + dataType.getName());
                    }
                case UUID:
                case TIMEUUID:
                    if (gloopValue instanceof UUID) {
                        return gloopValue;
                    } else if (gloopValue instanceof String) {
                        // UUID.fromString throws IllegalArgumentException itself on a malformed
                        // string, so bad input fails with the same exception type as the explicit
                        // checks.
                        return UUID.fromString((String) gloopValue);
                    } else if (gloopValue instanceof byte[]) {
                        // nameUUIDFromBytes does not read the bytes as a raw 16-byte UUID. It
                        // hashes them into a name-based version 3 UUID, so the same array always
                        // yields the same UUID, but its bits differ from the input.
                        return UUID.nameUUIDFromBytes((byte[]) gloopValue);
                    } else {
                        throw new IllegalArgumentException("Gloop only supports "
                            + java.util.UUID.class.getName() + ", String, and byte[] objects for "
                            + "Cassandra column type : " + dataType.getName());
                    }
                case TIMESTAMP:
                    if (gloopValue instanceof Date) {
                        return gloopValue;
                    } else {
                        throw new IllegalArgumentException("Gloop only supports Date, and Long "
                            + "objects for Cassandra column type : " + dataType.getName());
                    }
                case VARINT:
                    if (gloopValue instanceof BigInteger) {
                        return gloopValue;
                    } else {
                        throw new IllegalArgumentException("Gloop only supports BigInteger objects "
                            + "for Cassandra column type : " + dataType.getName());
                    }
                case SMALLINT:
                    if (gloopValue instanceof Short) {
                        return gloopValue;
                    } else {
                        throw new IllegalArgumentException("Gloop only supports Short objects "
                            + "for Cassandra column type : " + dataType.getName());
                    }
                case TINYINT:
                    if (gloopValue instanceof Byte) {
                        return gloopValue;
                    } else {
                        throw new IllegalArgumentException("Gloop only supports Byte objects "
                            + "for Cassandra column type : " + dataType.getName());
                    }
                // A native type without a case here is rejected. Adding a CQL type therefore needs
                // a matching case in toCassandraObject, toGloopObject and getTypeToken as well.
                default:
                    throw new IllegalArgumentException(
                        "Unsupported CQL DataType " + dataType.getName());
            }
        } else if (dataType instanceof DataType.CollectionType) {
            DataType.CollectionType dataCollection = (DataType.CollectionType) dataType;
            // The first type argument is the element type for lists and sets and the key type for
            // maps. Maps also read a second argument for their values below.
            DataType dataTypeItems = dataCollection.getTypeArguments().get(0);
            // A list is the default container and only SET swaps it. That is why LIST needs no
            // code of its own and simply breaks out to the fill loop.
            Collection cassandraValue = new ArrayList();

            switch (dataCollection.getName()) {
                case SET:
                    // A HashSet drops equal items and keeps no order. For example, a Gloop list
                    // [1, 1, 2] for set<int> becomes a two-item set.
                    cassandraValue = new HashSet();
                    break;
                case LIST:
                    break;
                case MAP:
                    // The second type argument is the map's value type; keys keep using
                    // dataTypeItems.
                    DataType dataTypeValues = dataCollection.getTypeArguments().get(1);
                    if (gloopValue instanceof GloopModel) {
                        GloopModel gModel = (GloopModel) gloopValue;
                        // A model with exactly two properties named name and value is the shape
                        // toGloopObject builds for a CQL map: an array whose entries are
                        // name/value models. Its value is read as a collection of such entries.
                        // Each name becomes a key converted with the key type, and each value is
                        // converted with the value type. A LinkedHashMap keeps the entry order.
                        if (gModel.getGloopProperties().size() == 2 && gModel.hasProperty("name")
                            && gModel.hasProperty("value")) {
                            Map mapValue = new LinkedHashMap();
                            ((Collection) gModel.getValue()).forEach(
                                g -> mapValue.put(
                                    toCassandraValue(((GloopModel) g).get("name"), dataTypeItems),
                                    toCassandraValue(((GloopModel) g).get("value"),
                                        dataTypeValues))
                            );
                            return mapValue;
                        } else {
                            // Otherwise each property of the model is one entry. Its alias is used
                            // as the key as a plain String without going through the key type, and
                            // its value is converted with the value type. Example: children a=1
                            // and b=2 for map<text,int> give {a=1, b=2} in property order.
                            Map mapValue = new LinkedHashMap();
                            gModel.getGloopProperties().forEach(
                                p -> mapValue.put(p.getAlias(),
                                    toCassandraValue(p.getValue(), dataTypeValues)));

                            return mapValue;
                        }
                    } else {
                        throw new IllegalArgumentException("Gloop only supports GloopModel objects "
                            + "for Cassandra column type : " + dataType.getName());
                    }
                // Collection kinds other than LIST, SET and MAP are rejected here, so only those
                // three reach the fill loop or return a map.
                default:
                    throw new IllegalArgumentException(
                        "Unsupported CQL DataType " + dataType.getName());
            }

            // A value that is not a Collection is not rejected; the result is then an empty list
            // or set of the chosen kind. Each item is converted recursively with the element type,
            // so null items stay null entries.
            if (gloopValue instanceof Collection) {
                for (Object item : (Collection) gloopValue) {
                    cassandraValue.add(toCassandraValue(item, dataTypeItems));
                }
            }

            return cassandraValue;

        } else if (dataType instanceof UserType) {
            // UDT and tuple values go back to the public toCassandraObject, which reads the
            // model's properties by position. This is where the two methods recurse into each
            // other for nested structure.
            if (gloopValue instanceof GloopModel) {
                return toCassandraObject((GloopModel) gloopValue, dataType);
            } else {
                throw new IllegalArgumentException("Gloop only supports GloopModel objects "
                    + "for Cassandra column type : " + dataType.getName());
            }
        } else if (dataType instanceof TupleType) {
            if (gloopValue instanceof GloopModel) {
                return toCassandraObject((GloopModel) gloopValue, dataType);
            } else {
                throw new IllegalArgumentException("Gloop only supports GloopModel objects "
                    + "for Cassandra column type : " + dataType.getName());
            }
        } else {
            throw new IllegalArgumentException("Unsupported CQL DataType " + dataType.getName());
        }
    }

    /**
     * To cassandra object.
     *
     * @param gloopObject the element
     * @param dataType    the data type
     * @return the object
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object toCassandraObject(GloopObject gloopObject, DataType dataType) {
        // Types whose Gloop value already has the column's Java class are read with
        // getValue(Class). BLOB, INET, DATE, DURATION, UUID and TIMEUUID instead pass the raw
        // value to toCassandraValue, so its class checks and conversions apply.
        if (dataType instanceof DataType.NativeType) {
            switch (dataType.getName()) {
                case ASCII:
                case TEXT:
                case VARCHAR:
                    return gloopObject.getValue(String.class);
                case BIGINT:
                case COUNTER:
                case TIME:
                    return gloopObject.getValue(Long.class);
                case BLOB:
                    return toCassandraValue(gloopObject.getValue(), dataType);
                case BOOLEAN:
                    return gloopObject.getValue(Boolean.class);
                case INET:
                    return toCassandraValue(gloopObject.getValue(), dataType);
                case INT:
                    return gloopObject.getValue(Integer.class);
                case DATE:
                case DURATION:
                    return toCassandraValue(gloopObject.getValue(), dataType);
                case DECIMAL:
                    return gloopObject.getValue(BigDecimal.class);
                case DOUBLE:
                    return gloopObject.getValue(Double.class);
                case FLOAT:
                    return gloopObject.getValue(Float.class);
                case UUID:
                case TIMEUUID:
                    return toCassandraValue(gloopObject.getValue(), dataType);
                case TIMESTAMP:
                    return gloopObject.getValue(Date.class);
                case VARINT:
                    return gloopObject.getValue(BigInteger.class);
                case SMALLINT:
                    return gloopObject.getValue(Short.class);
                case TINYINT:
                    return gloopObject.getValue(Byte.class);
                default:
                    throw new IllegalArgumentException(
                        "Unsupported CQL DataType " + dataType.getName());
            }
        } else if (dataType instanceof DataType.CollectionType) {
            DataType.CollectionType dataCollection = (DataType.CollectionType) dataType;
            DataType dataTypeItems = dataCollection.getTypeArguments().get(0);
            Collection cassandraValue = new ArrayList();

            switch (dataCollection.getName()) {
                case SET:
                    cassandraValue = new HashSet();
                    // falls through: sets are filled the same way as lists
                case LIST:
                    // For an array, the items come either from a plain Collection or from a
                    // GloopCursor; any other array value leaves the result empty. Each item is
                    // converted with the element type.
                    if (gloopObject.isArray()) {
                        if (gloopObject.getValue() instanceof Collection) {
                            for (Object item : (Collection) gloopObject.getValue()) {
                                cassandraValue.add(toCassandraValue(item, dataTypeItems));
                            }
                        } else if (gloopObject.getValue() instanceof GloopCursor) {
                            // The loop drains the cursor. nextRecord moves to the next record,
                            // which getValue then reads, so the order of these two calls matters.
                            GloopCursor gCur = (GloopCursor) gloopObject.getValue();
                            while (gCur.hasNext()) {
                                gCur.nextRecord();

                                cassandraValue.add(toCassandraValue(gCur.getValue(), dataTypeItems));
                            }

                        }
                    } else {
                        // A non-array object becomes a one-element collection of the chosen kind.
                        cassandraValue.add(gloopObject.getValue());
                    }

                    break;
                case MAP:
                    DataType dataTypeValues = dataCollection.getTypeArguments().get(1);
                    // This accepts the same two map shapes as toCassandraValue: a name/value entry
                    // array, or a model whose properties are the entries.
                    if (gloopObject instanceof GloopModel) {
                        GloopModel gModel = (GloopModel) gloopObject;

                        if (gModel.getGloopProperties().size() == 2 && gModel.hasProperty("name") && gModel.hasProperty("value")) {
                            Map mapValue = new LinkedHashMap();
                            ((Collection) gModel.getValue()).forEach(
                                g -> mapValue.put(
                                    toCassandraValue(((GloopModel) g).get("name"), dataTypeItems),
                                    toCassandraValue(((GloopModel) g).get("value"),
                                        dataTypeValues))
                            );
                            return mapValue;
                        } else {
                            Map mapValue = new LinkedHashMap();
                            gModel.getGloopProperties().forEach(
                                p -> mapValue.put(p.getAlias(),
                                    toCassandraValue(p.getValue(), dataTypeValues)));

                            return mapValue;
                        }

                    } else {
                        // A single non-model property becomes a one-entry map. Its alias,
                        // converted with the key type, is the key, and its value, converted with
                        // the value type, is the value. Example: alias color with value red for
                        // map<text,text> gives {color=red}.
                        Map mapValue = new HashMap();

                        mapValue.put(toCassandraValue(gloopObject.getAlias(), dataTypeItems),
                            toCassandraValue(gloopObject.getValue(), dataTypeValues));

                        return mapValue;
                    }
                default:
                    throw new IllegalArgumentException(
                        "Unsupported CQL DataType " + dataType.getName());
            }

            return cassandraValue;
        } else if (dataType instanceof TupleType) {
            TupleType tType = (TupleType) dataType;

            // Model properties are matched to tuple components by position, the first property
            // filling the first component, and so on. Properties beyond the component count are
            // ignored. If the model has fewer properties, the remaining components get no value
            // from the loop.
            if (gloopObject instanceof GloopModel) {
                List<Object> tupleValues = new ArrayList<>();
                GloopModel gModel = (GloopModel) gloopObject;

                int count = 0;
                for (DataType childType : tType.getComponentTypes()) {
                    if (count < gModel.getGloopProperties().size()) {
                        GloopObject childObj = gModel.getGloopProperties().get(count++);

                        // A nested model is passed whole so that toCassandraValue can route it to
                        // the map, UDT or tuple branch. A leaf property is unwrapped to its plain
                        // value first, because the native branches of toCassandraValue check the
                        // value's Java class.
                        if (childObj instanceof GloopModel) {
                            tupleValues.add(toCassandraValue(childObj, childType));
                        } else {
                            tupleValues.add(toCassandraValue(childObj.getValue(), childType));
                        }
                    }
                }

                // newValue takes the values in component order, which is the order in which
                // tupleValues was filled.
                return tType.newValue(tupleValues.toArray());
            } else {
                throw new IllegalArgumentException(
                    "Unsupported Tuple type. Tuple types must be Gloop Models "
                        + "at field: " + dataType.getName());
            }
        } else if (dataType instanceof UserType) {
            UserType uType = (UserType) dataType;
            // The loop starts from a fresh UDT value, and fields it does not reach keep whatever
            // newValue gave them.
            UDTValue value = uType.newValue();

            if (gloopObject instanceof GloopModel) {
                GloopModel gModel = (GloopModel) gloopObject;

                int count = 0;
                // The loop walks the UDT's fields and the model's properties side by side and
                // stops at whichever runs out first. The field supplies only the CQL type for
                // conversion, while the name written is the property's alias. So the property
                // order must match the field order, and each alias must be a field name of the
                // type.
                for (Iterator<UserType.Field> it = uType.iterator();
                     it.hasNext() && count < gModel.getGloopProperties().size(); ) {
                    UserType.Field cField = it.next();
                    GloopObject fieldProperty = gModel.getGloopProperties().get(count++);

                    Object valueField;
                    if (fieldProperty instanceof GloopModel) {
                        valueField = toCassandraValue(fieldProperty, cField.getType());
                    } else {
                        valueField = toCassandraValue(fieldProperty.getValue(), cField.getType());
                    }

                    // The TypeToken tells the driver which Java type the value has. getTypeToken
                    // derives it from the field's CQL type, recursing for collection fields.
                    value.set(fieldProperty.getAlias(), valueField, getTypeToken(cField.getType()));
                }

                return value;
            } else {
                throw new IllegalArgumentException(
                    "Unsupported User type. User types must be Gloop Models "
                        + "at field: " + dataType.getName());
            }
        } else {
            throw new IllegalArgumentException("Unsupported CQL DataType " + dataType.getName());
        }
    }

    /**
     * To gloop object.
     *
     * @param alias the alias
     * @param cassandraDataType   the data type
     * @param value     the value
     * @return the gloop object
     */
    @SuppressWarnings("unchecked")
    public static GloopObject toGloopObject(String alias, DataType cassandraDataType, Object value) {
        // Each native type maps to the Gloop property class for its Java value, and the driver
        // value is handed to the constructor as it is. BLOB, DATE, DURATION, UUID and TIMEUUID are
        // the exceptions. A null value yields an empty property of the right class, which the
        // collection branches below use as an element template.
        if (cassandraDataType instanceof DataType.NativeType) {
            switch (cassandraDataType.getName()) {
                case ASCII:
                case TEXT:
                case VARCHAR:
                // INET becomes a GloopString that is handed the InetAddress object as it is. On
                // the way back, toCassandraValue accepts either an InetAddress or a String for
                // INET.
                case INET:
                    return new GloopString(alias, value);
                case BIGINT:
                case COUNTER:
                case TIME:
                    return new GloopLong(alias, value);
                case BLOB:
                    // The cast runs before the null check, which works because casting null
                    // succeeds in Java.
                    ByteBuffer blobByteBuf = (ByteBuffer) value;
                    if (value != null) {
                        // Only the bytes between position and limit are copied; for example,
                        // position 4 and limit 10 give a 6-byte array. The relative get advances
                        // the buffer's position to its limit, so this read consumes the buffer.
                        byte[] blobByteArray = new byte[blobByteBuf.limit() - blobByteBuf.position()];
                        blobByteBuf.get(blobByteArray, 0, blobByteArray.length);

                        // The bytes are handed over as they are, as the LIST branch does.
                        return new GloopByteArray(alias, blobByteArray);
                    } else {
                        // The empty GloopByteArray is the element template that the list branch
                        // gets for list<blob>.
                        return new GloopByteArray(alias);
                    }
                case BOOLEAN:
                    return new GloopBoolean(alias, value);
                case INT:
                    return new GloopInteger(alias, value);
                case DATE:
                    // The LocalDate's day count is turned back into milliseconds since the epoch
                    // and wrapped in a Date. A null value gives a GloopDate holding null.
                    return new GloopDate(alias, (value == null ? null : new Date(((LocalDate) value).getMillisSinceEpoch())));
                case DURATION:
                    // The driver's Duration is kept as it is, with its months, days and nanoseconds.
                    return GloopObjectObjectBuilder.New(alias)
                        .objectClassName(com.datastax.driver.core.Duration.class.getName())
                        .value(value).build();
                case DECIMAL:
                    return new GloopBigDecimal(alias, value);
                case DOUBLE:
                    return new GloopDouble(alias, value);
                case FLOAT:
                    return new GloopFloat(alias, value);
                case TIMEUUID:
                case UUID:
                    // UUID and TIMEUUID values are wrapped as generic object properties tagged
                    // with the java.util.UUID class name, not turned into strings.
                    return GloopObjectObjectBuilder.New(alias)
                        .objectClassName(java.util.UUID.class.getName()).value(value).build();
                case TIMESTAMP:
                    return new GloopDate(alias, value);
                case VARINT:
                    return new GloopBigInteger(alias, value);
                case SMALLINT:
                    return new GloopShort(alias, value);
                case TINYINT:
                    return new GloopByte(alias, value);
                default:
                    throw new IllegalArgumentException(
                        "Unsupported CQL DataType " + cassandraDataType.getName());
            }
        } else if (cassandraDataType instanceof DataType.CollectionType) {
            DataType.CollectionType dataCollection = (DataType.CollectionType) cassandraDataType;
            DataType dataTypeItems = dataCollection.getTypeArguments().get(0);

            GloopObject gModel;

            switch (dataCollection.getName()) {
                case SET:
                case LIST:
                    // An item that is itself a list or set uses a generic object property. Any
                    // other item type converts a null value to get an empty property of the
                    // element's class, which is then marked as an array. For example, list<int>
                    // gives a GloopInteger array and list<list<int>> a GloopObjectObject array.
                    if (dataTypeItems instanceof DataType.CollectionType &&
                        (dataTypeItems.getName() == DataType.Name.LIST || dataTypeItems.getName() == DataType.Name.SET)) {
                        gModel = new GloopObjectObject(alias);
                    } else {
                        gModel = toGloopObject(alias, dataTypeItems, null);
                    }
                    gModel.setArray(true);

                    // UDT items are appended as whole GloopModels so their fields stay structured,
                    // while the later branches append plain values.
                    if (dataTypeItems instanceof UserType && value != null) {
                        Collection<UDTValue> valueCollection = (Collection) value;

                        for (UDTValue item : valueCollection) {
                            // Each UDT item is built under the list's own alias, so all entries
                            // share the parent's name.
                            gModel.leftShift(toGloopObject(alias, dataTypeItems, item));
                        }

                    } else if (dataTypeItems.getName() == DataType.Name.BLOB && value != null) {
                        Collection<ByteBuffer> valueCollection = (Collection) value;

                        for (ByteBuffer item : valueCollection) {
                            // Null buffers are skipped, so the Gloop array can hold fewer items
                            // than the driver list. Each non-null buffer is copied from position
                            // to limit and consumed, as in the BLOB case above.
                            if (item != null) {
                                byte[] blobByteArray = new byte[item.limit() - item.position()];
                                item.get(blobByteArray, 0, blobByteArray.length);

                                gModel.leftShift(blobByteArray);
                            }
                        }
                    } else if (value != null) {

                        Collection<Object> valueCollection = (Collection) value;

                        // Each item goes through the element-type conversion and only its plain
                        // value is appended. For example, a list<date> item becomes the Date held
                        // inside the GloopDate.
                        for (Object item : valueCollection) {
                            gModel.leftShift(toGloopObject(alias, dataTypeItems, item).getValue());
                        }

                    }

                    return gModel;
                case MAP:
                    // A CQL map becomes an array model whose two template children, name and
                    // value, record the key and value property types. Each map entry is then
                    // appended as its own model with name and value children, the shape
                    // toCassandraObject turns back into a map.
                    gModel = new GloopModel(alias);
                    gModel.setArray(true);

                    DataType dataTypeValues = dataCollection.getTypeArguments().get(1);

                    ((GloopModel) gModel).addChild(toGloopObject("name", dataTypeItems, null));
                    ((GloopModel) gModel).addChild(toGloopObject("value", dataTypeValues, null));

                    // A value that is not a Map leaves the model with its templates and no
                    // entries. Entries are appended in the iteration order of the map the driver
                    // returned.
                    if (value instanceof Map) {
                        Map mapValue = (Map) value;

                        // Each entry model is built under the map's alias, and its children are
                        // converted with the key and value types. Nested collections, UDTs and
                        // tuples recurse through this same method.
                        mapValue.forEach((k, v) -> gModel.leftShift(GloopModelBuilder.New(alias)
                            .properties(toGloopObject("name", dataTypeItems, k),
                                toGloopObject("value", dataTypeValues, v)).build()));
                    }

                    return gModel;
                default:
                    throw new IllegalArgumentException(
                        "Unsupported CQL DataType " + cassandraDataType.getName());
            }
        } else if (cassandraDataType instanceof UserType) {
            UserType uType = (UserType) cassandraDataType;
            // A null UDTValue still yields a model with one child per field, each built from a
            // null value, so the shape of the type is kept.
            UDTValue udtValue = (UDTValue) value;

            Iterator<UserType.Field> itUserType = uType.iterator();
            GloopModel gModel = new GloopModel(alias);

            while (itUserType.hasNext()) {
                // Children are added in field order under the field names. This is the order in
                // which toCassandraObject later reads them back by position.
                UserType.Field cField = itUserType.next();
                gModel.addChild(
                    toGloopObject(cField.getName(), cField.getType(),
                        (udtValue != null ? udtValue.getObject(cField.getName()) : null))
                );
            }

            return gModel;
        } else if (cassandraDataType instanceof TupleType) {
            // Tuple components have no names, so the children are named by their position.
            TupleType tType = (TupleType) cassandraDataType;
            TupleValue tupleValue = (TupleValue) value;

            int count = 0;
            GloopModel gModel = new GloopModel(alias);

            // count++ inside the name has already moved count on, so count - 1 is the index of the
            // current component. For example, the first pass names the child tupleEntry0 and reads
            // index 0.
            for (DataType childType : tType.getComponentTypes()) {
                gModel.addChild(
                    toGloopObject(
                        "tupleEntry" + count++,
                        childType,
                        (tupleValue != null ? tupleValue.getObject(count - 1) : null))
                );
            }

            return gModel;
        } else {
            throw new IllegalArgumentException(
                "Unsupported CQL DataType " + cassandraDataType.getName());
        }
    }

    /**
     * Gets the token type.
     *
     * @param type the type
     * @return the token type
     */
    public static TypeToken getTypeToken(DataType type) {
        // The tokens must match the Java classes produced by toCassandraValue for the same type.
        // DATE maps to LocalDate, DURATION to the driver's Duration.
        if (type instanceof DataType.NativeType) {
            // COUNTER and TIME share Long with BIGINT, and TIMEUUID shares java.util.UUID with
            // UUID.
            switch (type.getName()) {
                case ASCII:
                case TEXT:
                case VARCHAR:
                    return TypeToken.of(String.class);
                case BIGINT:
                case COUNTER:
                case TIME:
                    return TypeToken.of(Long.class);
                case BLOB:
                    return TypeToken.of(ByteBuffer.class);
                case BOOLEAN:
                    return TypeToken.of(Boolean.class);
                case INET:
                    return TypeToken.of(InetAddress.class);
                case INT:
                    return TypeToken.of(Integer.class);
                case DATE:
                    return TypeToken.of(LocalDate.class);
                case DURATION:
                    return TypeToken.of(com.datastax.driver.core.Duration.class);
                case DECIMAL:
                    return TypeToken.of(BigDecimal.class);
                case DOUBLE:
                    return TypeToken.of(Double.class);
                case FLOAT:
                    return TypeToken.of(Float.class);
                case UUID:
                case TIMEUUID:
                    return TypeToken.of(java.util.UUID.class);
                case TIMESTAMP:
                    return TypeToken.of(Date.class);
                case VARINT:
                    return TypeToken.of(BigInteger.class);
                case SMALLINT:
                    return TypeToken.of(Short.class);
                case TINYINT:
                    return TypeToken.of(Byte.class);
                default:
                    throw new IllegalArgumentException(
                        "Unsupported CQL TokenType " + type.getName());
            }
        } else if (type instanceof DataType.CollectionType) {
            DataType.CollectionType collectionType = (DataType.CollectionType) type;
            DataType dataTypeItems;
            DataType dataTypeValues;

            switch (collectionType.getName()) {
                case SET:
                    dataTypeItems = collectionType.getTypeArguments().get(0);
                    // Collection tokens are built recursively from their type arguments. For
                    // example, list<map<text,int>> gives a token for List<Map<String,Integer>>.
                    return TypeTokens.setOf(getTypeToken(dataTypeItems));
                case LIST:
                    dataTypeItems = collectionType.getTypeArguments().get(0);
                    return TypeTokens.listOf(getTypeToken(dataTypeItems));
                case MAP:
                    dataTypeItems = collectionType.getTypeArguments().get(0);
                    dataTypeValues = collectionType.getTypeArguments().get(1);
                    return TypeTokens.mapOf(getTypeToken(dataTypeItems),
                        getTypeToken(dataTypeValues));
                default:
                    throw new IllegalArgumentException(
                        "Unsupported CQL TokenType " + type.getName());
            }
        } else if (type instanceof UserType) {
            // UDTs and tuples use the driver's UDTValue and TupleValue, the classes
            // toCassandraObject builds for them.
            return TypeToken.of(UDTValue.class);
        } else if (type instanceof TupleType) {
            return TypeToken.of(TupleValue.class);
        } else {
            throw new IllegalArgumentException("Unsupported CQL TokenType " + type.getName());
        }
    }
}
