/*
 * Callback that asks the implementer to retry a load that failed.
 */
package ixnevel.rezepte;

public interface OnRetryLoading {
    void retry();
}
