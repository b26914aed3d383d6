package app.oscar.editor.database.annotations

/**
 * Marks a field that is not observed automatically.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class NoAutoObserve
