/*
 * Declares no methods; implementing it adds only this type to a class.
 */
package com.beltevia.mlwg3.fileops;

public interface TransferMarker {
}
