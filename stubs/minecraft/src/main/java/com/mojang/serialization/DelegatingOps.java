/*
 * Forwards each listed operation to delegate unchanged; only these methods exist here, whereas the
 * library's DelegatingOps forwards its much larger DynamicOps interface.
 */
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** Stand-in for DataFixerUpper's DelegatingOps: forwards every call to another DynamicOps (base for RegistryOps). */
public abstract class DelegatingOps<T> implements DynamicOps<T> {
    protected final DynamicOps<T> delegate;

    protected DelegatingOps(DynamicOps<T> delegate) { this.delegate = delegate; }

    @Override public T empty() { return delegate.empty(); }
    @Override public T createNumeric(Number n) { return delegate.createNumeric(n); }
    @Override public T createString(String s) { return delegate.createString(s); }
    @Override public T createMap(Map<String, T> map) { return delegate.createMap(map); }
    @Override public T createList(List<T> list) { return delegate.createList(list); }
    @Override public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
    @Override public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
    @Override public DataResult<Map<String, T>> getMap(T input) { return delegate.getMap(input); }
    @Override public DataResult<List<T>> getList(T input) { return delegate.getList(input); }
    @Override public T createByte(byte v) { return delegate.createByte(v); }
    @Override public T createInt(int v) { return delegate.createInt(v); }
    @Override public T createLong(long v) { return delegate.createLong(v); }
    @Override public T createFloat(float v) { return delegate.createFloat(v); }
    @Override public T createDouble(double v) { return delegate.createDouble(v); }
    @Override public T createBoolean(boolean v) { return delegate.createBoolean(v); }
    @Override public DataResult<Boolean> getBooleanValue(T input) { return delegate.getBooleanValue(input); }
}
