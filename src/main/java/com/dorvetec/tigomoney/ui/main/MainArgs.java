/*
 * Reads and writes the msisdn and status arguments of main-flow fragments under the keys "msisdn"
 * and "status". ArgsBuilder writes them, and the static getters read them back, returning null
 * when no Bundle is given.
 */
package com.dorvetec.tigomoney.ui.main;

import android.os.Bundle;

public abstract class MainArgs {
    public static String getMsisdn(Bundle args) {
        return args == null ? null : args.getString("msisdn");
    }

    public static MainActivity.Status getStatus(Bundle args) {
        // Status is stored by name; a Bundle without "status" makes valueOf throw instead of
        // returning null.
        return args == null ? null : MainActivity.Status.valueOf(args.getString("status"));
    }

    static class ArgsBuilder {
        final Bundle bundle;

        ArgsBuilder() {
            this(new Bundle());
        }

        /**
         * Wraps and mutates the given Bundle instead of copying it, so build returns that same
         * object.
         */
        ArgsBuilder(Bundle aBundle) {
            this.bundle = aBundle;
        }

        ArgsBuilder withMsisdn(String msisdn) {
            bundle.putString("msisdn", msisdn);
            return this;
        }

        ArgsBuilder withStatus(MainActivity.Status status) {
            bundle.putString("status", status.name());
            return this;
        }

        Bundle build() {
            return bundle;
        }
    }
}
