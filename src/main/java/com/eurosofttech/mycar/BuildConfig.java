package com.eurosofttech.mycar;

public final class BuildConfig {
    public static final String FLAVOR = "mycar";
}
