/*
 * Generic counterpart for SimpleObjectProperty: its held value goes straight to the serializer
 * supplied for T, whose descriptor is reused, so the property is encoded exactly as a bare T would
 * be.
 */
package app.oscar.editor.database.converter

import javafx.beans.property.SimpleObjectProperty
import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class SimpleObjectPropertySerializer<T>(private val dataSerializer:KSerializer<T>) : KSerializer<SimpleObjectProperty<T>> {
    override val descriptor = dataSerializer.descriptor

    override fun serialize(encoder: Encoder, value: SimpleObjectProperty<T>) {
        dataSerializer.serialize(encoder,value.value)
    }

    override fun deserialize(decoder: Decoder): SimpleObjectProperty<T> {
        return SimpleObjectProperty(dataSerializer.deserialize(decoder))
    }

}
