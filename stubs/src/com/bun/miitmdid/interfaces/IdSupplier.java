// Stand-in for the MSA device-identifier SDK (not served): the supplier of the OAID.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
