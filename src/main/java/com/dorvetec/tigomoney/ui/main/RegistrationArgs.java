/*
 * Argument bundle layout for registration screens: Builder writes the birth date and national ID
 * under fixed keys, and the static getters read them back, returning null for a null bundle or a
 * missing key.
 */
package com.dorvetec.tigomoney.ui.main;

import android.os.Bundle;

public abstract class RegistrationArgs extends MainArgs {

  static class Builder extends ArgsBuilder {

    Builder() {
      this(new Bundle());
    }

    Builder(Bundle args) {
      super(args);
    }

    Builder setDob(String dob) {
      bundle.putString("dob", dob);
      return this;
    }

    /**
     * Overridden only to return Builder, so chained calls keep access to setDob and setNationalId.
     */
    @Override
    Builder withMsisdn(String msisdn) {
      super.withMsisdn(msisdn);
      return this;
    }

    Builder setNationalId(String nationalId) {
      bundle.putString("national_id", nationalId);
      return this;
    }

    @Override
    Builder withStatus(MainActivity.Status status) {
      super.withStatus(status);
      return this;
    }
  }

  public static String getDob(Bundle args) {
    return args == null ? null : args.getString("dob");
  }

  public static String getNationalId(Bundle args) {
    return args == null ? null : args.getString("national_id");
  }
}
