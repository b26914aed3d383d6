/*
 * Stores a JavaFX SimpleIntegerProperty as a plain int, encoding only its current value and
 * sharing the built-in Int serializer's descriptor so the output shape matches an Int field.
 */
package app.oscar.editor.database.converter

import javafx.beans.property.SimpleIntegerProperty
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object SimpleIntegerPropertySerializer: KSerializer<SimpleIntegerProperty> {
    private val serializer = Int.serializer()
    override val descriptor = serializer.descriptor

    override fun serialize(encoder: Encoder, value: SimpleIntegerProperty) {
        serializer.serialize(encoder,value.value)
    }

    override fun deserialize(decoder: Decoder): SimpleIntegerProperty {
        // The decoded int becomes a fresh property.
        return SimpleIntegerProperty(serializer.deserialize(decoder))
    }

}
