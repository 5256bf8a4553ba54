/*
 * Groups four single-byte array constants inside a nested Protocol interface, readable by any
 * class that implements or imports it.
 */
package com.tencent.qt.base.protocol;

public interface ProtocolConstants {
    interface Protocol {
        byte[] fourCode = new byte[] { 0x04 };
        byte[] twoCode = new byte[] { 0x02 };
        byte[] fiveCode = new byte[] { 0x05 };
        byte[] threeCode = new byte[] { 0x03 };
    }

}
