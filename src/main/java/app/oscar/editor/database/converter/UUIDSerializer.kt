/*
 * Encodes a UUID as its canonical hyphenated text via the String serializer, under a string
 * descriptor, and parses it back on decode.
 */
package app.oscar.editor.database.converter

import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object UUIDSerializer : KSerializer<UUID> {
    private val serializer = String.serializer()
    override val descriptor = serializer.descriptor

    override fun serialize(encoder: Encoder, value: UUID) {
        serializer.serialize(encoder, value.toString())
    }

    override fun deserialize(decoder: Decoder): UUID {
        // UUID.fromString throws IllegalArgumentException on malformed text.
        return UUID.fromString(serializer.deserialize(decoder))
    }

}
