package net.zalvovan.m.billing.raven.refer;

/**
 * The transaction an anti-fraud check is about. IAP.antiFraud checks the current session, so it
 * carries no fields.
 */
public class TransactionData {
}
