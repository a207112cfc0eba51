/*
 * Pairs each SIE type with its file suffix and the text of its file filter. getFileFilter builds a
 * new filter from these on each call, and toString gives the same text.
 */
package se.calrelix.venus.box.file;

import javax.swing.filechooser.FileNameExtensionFilter;

import se.calrelix.siexml.SieType;

/**
 * SIE file types. Types 1 to 4E share the suffix "se"; only 4I files end in "si".
 */
public enum SieFileExtension implements FileExtension {

    SIE1("se", SieType.SIE1, "SIE typ 1, årssaldon (*.se)"),
    SIE2("se", SieType.SIE2, "SIE typ 2, periodsaldon (*.se)"),
    SIE3("se", SieType.SIE3, "SIE typ 3, objektsaldon (*.se)"),
    SIE4E("se", SieType.SIE4E, "SIE typ 4E, transaktioner (*.se)"),
    SIE4I("si", SieType.SIE4I, "SIE typ 4I, transaktioner för import (*.si)");

    private final String suffix;
    private final SieType sieType;
    private final String description;

    private SieFileExtension(String suffix, SieType sieType, String description) {
        this.suffix = suffix;
        this.sieType = sieType;
        this.description = description;
    }

    @Override
    public String getSuffix() {
        return suffix;
    }

    /**
     * Since four constants share the suffix "se", the suffix alone cannot tell the type; this
     * value or the description does.
     */
    public SieType getSieType() {
        return sieType;
    }

    @Override
    public FileNameExtensionFilter getFileFilter() {
        return new FileNameExtensionFilter(description, suffix);
    }

    @Override
    public String toString() {
        return description;
    }
}
