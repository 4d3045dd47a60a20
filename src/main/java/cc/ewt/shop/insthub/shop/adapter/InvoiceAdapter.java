package cc.ewt.shop.insthub.shop.adapter;

/**
 * The adapter of the invoice screen's choice lists. The screen keeps fields of this type but builds
 * its choices without one, so no member is used.
 */
public class InvoiceAdapter {
}
