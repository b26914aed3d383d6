package app.oscar.editor.database.annotations

/**
 * Marks a field whose changes are added to the undo history.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class AddToUndo
