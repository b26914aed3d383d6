/*
 * Event carrying the type of a menu action that names no target.
 */
package app.oscar.editor.events

import tornadofx.FXEvent

class MenuEvent(val type: MenuEventType) : FXEvent()
