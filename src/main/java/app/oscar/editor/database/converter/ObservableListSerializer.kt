/*
 * Lets kotlinx.serialization handle an observable OscDevice list by delegating to the standard
 * List<OscDevice> serializer, so the encoded form matches a plain list. Decoding wraps the decoded
 * list in an observable list, while encoding passes the observable list straight through because
 * it is already a List.
 */
package app.oscar.editor.database.converter

import app.oscar.editor.database.models.OscDevice

import javafx.collections.FXCollections
import javafx.collections.ObservableList

import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Converts an OSC device list from an observable to a list and vice versa as needed during serialization
 */
object ObservableListSerializer : KSerializer<ObservableList<OscDevice>> {
  private val listSerializer = serializer<List<OscDevice>>()

  /**
   * Reusing the list descriptor means formats see exactly the shape of a plain list.
   */
  override val descriptor: SerialDescriptor = serializer<List<OscDevice>>().descriptor

  override fun deserialize(decoder: Decoder): ObservableList<OscDevice> = FXCollections.observableList(listSerializer.deserialize(decoder))
  override fun serialize  (encoder: Encoder, value: ObservableList<OscDevice>) =                         listSerializer.serialize  (encoder, value)
}
