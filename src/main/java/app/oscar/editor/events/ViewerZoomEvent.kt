/*
 * Event carrying a viewer zoom value and a center flag that defaults to false.
 */
package app.oscar.editor.events

import tornadofx.FXEvent

class ViewerZoomEvent(val zoom: Double, val center: Boolean = false) : FXEvent()
