/*
 * Kinds of menu action sent in a TargetedMenuEvent, which carries an optional target layout.
 */
package app.oscar.editor.events

enum class TargetedMenuEventType {
    FILE_SAVE, FILE_SAVEAS,
    EDIT_UNDO, EDIT_REDO,
    EDIT_COPY, EDIT_PASTE, EDIT_DELETE, EDIT_CUT,
    VIEW_RESET,
    EDIT_ZOOMIN, EDIT_ZOOMOUT, EDIT_INCRASTER, EDIT_DECRASTER
}
