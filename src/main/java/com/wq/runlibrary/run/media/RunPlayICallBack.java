/*
 * Empty interface taken by one RunPlayer constructor; it declares no methods.
 */
package com.wq.runlibrary.run.media;

public interface RunPlayICallBack {
}
