/*
 * Lets kotlinx.serialization store a JavaFX SimpleBooleanProperty as a plain boolean by delegating
 * to the built-in Boolean serializer and reusing its descriptor.
 */
package app.oscar.editor.database.converter

import javafx.beans.property.SimpleBooleanProperty
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object SimpleBooleanPropertySerializer: KSerializer<SimpleBooleanProperty> {
    private val serializer = Boolean.serializer()
    override val descriptor = serializer.descriptor

    override fun serialize(encoder: Encoder, value: SimpleBooleanProperty) {
        serializer.serialize(encoder,value.value)
    }

    override fun deserialize(decoder: Decoder): SimpleBooleanProperty {
        // Decoding builds a new property, so bindings or listeners on the one that was written are
        // not carried over.
        return SimpleBooleanProperty(serializer.deserialize(decoder))
    }

}
