/*
 * Holds a shared unbound reference to OscLayout's widthProperty member.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscLayout

/**
 * Call it with an OscLayout instance to read that instance's widthProperty.
 */
val widthReference = OscLayout::widthProperty
