package com.oblavio.data;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the home screen shows it: label, package and icon. An empty App (all null)
 * clears a slot.
 */
public class App {
    private String name;
    private String packageName;
    private Drawable icon;

    public App() {
    }

    public App(String name, String packageName, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "App{name=" + name + ", packageName=" + packageName + "}";
    }
}
