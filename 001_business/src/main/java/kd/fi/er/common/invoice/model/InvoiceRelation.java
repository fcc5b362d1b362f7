package kd.fi.er.common.invoice.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The invoice relations of one expense row (grouped by {@link RelationMainView#VIEW_EXPENSE}) or of
 * one invoice row ({@link RelationMainView#VIEW_INVOICE}).
 * <p>
 * Data shape: a bill keeps its relations as plain rows of its own entry {@value #ENTRY}, one row per
 * link between an expense row and an invoice:
 * <ul>
 * <li>{@code expenseid} (long): id of the expense row (a row of the bill's expense entry, or of a trip
 * row's expense entry);</li>
 * <li>{@code invoiceid} (long): id of the {@code invoiceentry} row;</li>
 * <li>{@code itemid} (long): id of the {@code invoiceitementry} row charged, 0 for the invoice as a
 * whole;</li>
 * <li>{@code amount} (decimal): the part of the invoice charged to the expense row.</li>
 * </ul>
 * Invoice items ({@code invoiceitementry}) carry the {@code invoiceid} of their invoice row. An expense
 * row made from invoices (itemfrom = ItemFrom.InvoiceCloud) has relations and its
 * {@code expenseamount} is the sum of their amounts; an invoice row's {@code usedamount} is the sum of
 * its relations' amounts. {@link #getRows()} are the bill's own (live) relation rows.
 */
public class InvoiceRelation {
    public static final String ENTRY = "relationentry";
    private final List<DynamicObject> rows = new ArrayList<>();

    public List<DynamicObject> getRows() {
        return rows;
    }
}
