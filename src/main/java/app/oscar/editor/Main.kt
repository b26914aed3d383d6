/*
 * Starts the JavaFX application by launching OscarEditor with the command-line arguments.
 */
package app.oscar.editor

import tornadofx.launch

fun main(args: Array<String>) = launch<OscarEditor>(args)
