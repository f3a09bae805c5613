// Stand-in for the MSA device-identifier SDK (not served): the result listener its callers implement.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
