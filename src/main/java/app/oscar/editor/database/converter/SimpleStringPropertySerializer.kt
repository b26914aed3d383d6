/*
 * Stores a JavaFX SimpleStringProperty as a plain string through the built-in String serializer,
 * reusing its descriptor so the property looks like an ordinary String field in the output.
 */
package app.oscar.editor.database.converter

import javafx.beans.property.SimpleStringProperty
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object SimpleStringPropertySerializer : KSerializer<SimpleStringProperty> {
    private val serializer = String.serializer()
    override val descriptor = serializer.descriptor

    override fun serialize(encoder: Encoder, value: SimpleStringProperty) {
        serializer.serialize(encoder,value.value)
    }

    override fun deserialize(decoder: Decoder): SimpleStringProperty {
        // Each decode yields a new property instance.
        return SimpleStringProperty(serializer.deserialize(decoder))
    }

}
