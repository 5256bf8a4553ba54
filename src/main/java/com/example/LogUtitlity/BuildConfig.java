package com.example.LogUtitlity;

public final class BuildConfig {
}
