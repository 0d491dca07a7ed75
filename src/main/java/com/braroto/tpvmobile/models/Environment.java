package com.braroto.tpvmobile.models;

public enum Environment {
    DEVELOPMENT, PRODUCTION
}
