/*
 * Reduces a company's list of reference types to a single entry for the bill lookup.
 */
package com.dorvetec.tigomoney.helpers;

import com.dorvetec.tigomoney.model.ReferenceType;

import java.util.List;

/**
 * Picks the reference type a featured company's bills are looked up with.
 */
public final class ReferenceTypeResolver {

    private ReferenceTypeResolver() {
    }

    /**
     * The company's first reference type; null when it has none.
     */
    public static ReferenceType resolve(List<ReferenceType> referenceTypes) {
        // A null list and an empty list both yield null.
        return referenceTypes == null || referenceTypes.isEmpty() ? null : referenceTypes.get(0);
    }
}
