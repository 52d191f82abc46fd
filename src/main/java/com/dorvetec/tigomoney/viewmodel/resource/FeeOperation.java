/*
 * Serves only to hold Operator; the private constructor keeps the class from being instantiated.
 */
package com.dorvetec.tigomoney.viewmodel.resource;

/**
 * How a fee result is applied to the amount.
 */
public final class FeeOperation {

    public enum Operator {
        /**
         * The fee is a rate: amount times fee.
         */
        MULTIPLY
    }

    private FeeOperation() {
    }
}
