/*
 * Immutable holder of a plan name, set once in the constructor and returned by planName().
 */
package com.dorvetec.tigomoney.model;

/**
 * The account plan named by a token's plan type.
 */
public class Plan {

    private final String name;

    public Plan(String name) {
        this.name = name;
    }

    public String planName() {
        return name;
    }
}
