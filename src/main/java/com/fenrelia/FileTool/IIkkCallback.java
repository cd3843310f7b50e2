/*
 * Generic two-outcome callback: each method receives one value of type T.
 */
package com.fenrelia.FileTool;

public interface IIkkCallback<T> {

    void OnComplete(T param);
    void OnFail(T param);

}
