package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** Stand-in for DataFixerUpper's DynamicOps: builds and reads a serialized format T (maps keep insertion order). */
public interface DynamicOps<T> {
    /** The format's "nothing" value, also the prefix a fresh encode starts from. */
    T empty();
    T createNumeric(Number n);
    T createString(String s);
    T createMap(Map<String, T> map);
    T createList(List<T> list);
    DataResult<Number> getNumberValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<Map<String, T>> getMap(T input);
    DataResult<List<T>> getList(T input);

    default T createByte(byte v) { return createNumeric(v); }
    default T createInt(int v) { return createNumeric(v); }
    default T createLong(long v) { return createNumeric(v); }
    default T createFloat(float v) { return createNumeric(v); }
    default T createDouble(double v) { return createNumeric(v); }
    default T createBoolean(boolean v) { return createByte((byte) (v ? 1 : 0)); }
    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }
}
