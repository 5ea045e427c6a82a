package com.Miteren.TheMiteRen.model.businessModel;

/**
 * One firmware release: its version name and the path of its file, relative to the firmware base
 * URL.
 */
public class mFirmware {

    String name = "";
    String path = "";

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
