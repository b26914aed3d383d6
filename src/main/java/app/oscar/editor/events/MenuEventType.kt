/*
 * Kinds of menu action sent in a MenuEvent, which carries no target.
 */
package app.oscar.editor.events

enum class MenuEventType {
    FILE_OPEN, FILE_NEW, FILE_CLOSE, FILE_CLOSEALL, FILE_EXIT, FILE_SETTINGS,
    VIEW_CONTROLLER
}
