package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscData
import app.oscar.editor.database.models.WidgetData
import javafx.beans.property.Property
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleListProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.beans.property.SimpleStringProperty
import javafx.geometry.Bounds
import javafx.scene.image.Image
import javafx.scene.paint.Color
import javafx.scene.text.Font
import tornadofx.ItemViewModel

// Holds the observable properties that describe a widget, exposed through their accessors.
class WidgetDataModel : ItemViewModel<WidgetData>() {
    /**
     * Each bind() gives a property that follows the current item's field. Edits stay buffered in
     * this view model until commit() writes them back to the WidgetData, and rollback() drops
     * them.
     */
    val type: SimpleObjectProperty<WidgetData.TYPE> = bind(WidgetData::type)
    val text: SimpleStringProperty = bind(WidgetData::text)
    val fgColor: SimpleObjectProperty<Color> = bind(WidgetData::fgColor)
    val bgColor: SimpleObjectProperty<Color> = bind(WidgetData::bgColor)
    val textColor: SimpleObjectProperty<Color> = bind(WidgetData::textColor)
    val borderColor: SimpleObjectProperty<Color> = bind(WidgetData::borderColor)
    val x: Property<Double> = bind(WidgetData::x)
    val y: Property<Double> = bind(WidgetData::y)
    val z: Property<Int> = bind(WidgetData::z)
    val width: Property<Double> = bind(WidgetData::width)
    val height: Property<Double> = bind(WidgetData::height)
    val border: Property<Double> = bind(WidgetData::border)
    val edge: Property<Double> = bind(WidgetData::edge)
    //rotation origin coordinates Widget Scene, not Device
    val xRef: Property<Double> = bind(WidgetData::xRef)
    /**
     * yRef is the second rotation-origin coordinate, in the same widget-scene frame as xRef.
     */
    val yRef: Property<Double> = bind(WidgetData::yRef)
    val rotation: Property<Double> = bind(WidgetData::rotation)
    val isTouchable: SimpleBooleanProperty = bind(WidgetData::isTouchable)
    //Text viewer property
    val displayName: SimpleBooleanProperty = bind(WidgetData::displayName)
    val localFeedback: SimpleBooleanProperty = bind(WidgetData::localFeedback)
    val isSliding: SimpleBooleanProperty = bind(WidgetData::isSliding)
    val isRelative: SimpleBooleanProperty = bind(WidgetData::isRelative)
    val contForeImg: SimpleBooleanProperty = bind(WidgetData::contForeImg)
    val font: SimpleObjectProperty<Font> = bind(WidgetData::font)
    /**
     * bgImage is paired with WidgetData's image field, not a field called bgImage, so renaming
     * either side must keep this pairing.
     */
    val bgImage: SimpleObjectProperty<Image> = bind(WidgetData::image)
    val fgImage: SimpleObjectProperty<Image> = bind(WidgetData::fgImage)
    val oscData: SimpleListProperty<OscData> = bind(WidgetData::oscData)

    val bounds: SimpleObjectProperty<Bounds> = bind(WidgetData::bounds)
    
    //Pointer to the model data
    var pointer: Int? = null
        set(value) {
            field = value
        }


}
