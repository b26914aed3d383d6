/*
 * Stores a file path with a Long time; exists() checks that path on disk at each call.
 */
package app.oscar.editor.database.models

import java.io.File

import kotlinx.serialization.Serializable

@Serializable
data class OpenedFileEntry(
    val path: String,
    val time: Long
) {
    fun exists() = File(path).exists()
}
