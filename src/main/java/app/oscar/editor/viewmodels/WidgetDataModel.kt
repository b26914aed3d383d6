/*
 * Presents one WidgetData as a TornadoFX ItemViewModel so views can bind to a single model whose
 * item can be swapped. Each field comes from bind, which reads the named property of whichever
 * item is current and rebinds when the item changes. With autocommit set, a write to a field is
 * committed to the item right away instead of waiting for commit(). The pointer field stands
 * apart: it is a plain nullable Int that no binding touches.
 */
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

// Holds the observable properties that describe a widget. Every property is bound to the matching
// property of the current WidgetData item and commits its changes back automatically, so a form
// edit reaches the widget at once and a change made on the canvas shows in the form.
@Suppress("UNCHECKED_CAST")
class WidgetDataModel : ItemViewModel<WidgetData>() {
    val type: SimpleObjectProperty<WidgetData.TYPE> = bind(WidgetData::typeProperty, autocommit = true)
    val text: SimpleStringProperty = bind(WidgetData::textProperty, autocommit = true)
    val fgColor: SimpleObjectProperty<Color> = bind(WidgetData::fgColorProperty, autocommit = true)
    val bgColor: SimpleObjectProperty<Color> = bind(WidgetData::bgColorProperty, autocommit = true)
    val textColor: SimpleObjectProperty<Color> = bind(WidgetData::textColorProperty, autocommit = true)
    val borderColor: SimpleObjectProperty<Color> = bind(WidgetData::borderColorProperty, autocommit = true)
    /**
     * The numeric properties are bound as JavaFX number properties and then cast to
     * Property<Double> or Property<Int>; because generic types are erased, this cast is not
     * checked at runtime, and the class-level UNCHECKED_CAST suppression silences the warning for
     * it.
     */
    val x = bind(WidgetData::xProperty, autocommit = true) as Property<Double>
    val y = bind(WidgetData::yProperty, autocommit = true) as Property<Double>
    val z = bind(WidgetData::zProperty, autocommit = true) as Property<Int>
    val width = bind(WidgetData::widthProperty, autocommit = true) as Property<Double>
    val height = bind(WidgetData::heightProperty, autocommit = true) as Property<Double>
    val border = bind(WidgetData::borderProperty, autocommit = true) as Property<Double>
    val edge = bind(WidgetData::edgeProperty, autocommit = true) as Property<Double>
    //rotation origin coordinates Widget Scene, not Device
    val xRef = bind(WidgetData::xRefProperty, autocommit = true) as Property<Double>
    val yRef = bind(WidgetData::yRefProperty, autocommit = true) as Property<Double>
    val rotation = bind(WidgetData::rotationProperty, autocommit = true) as Property<Double>
    val isTouchable: SimpleBooleanProperty = bind(WidgetData::isTouchableProperty, autocommit = true)
    //Text viewer property
    val displayName: SimpleBooleanProperty = bind(WidgetData::displayNameProperty, autocommit = true)
    val localFeedback: SimpleBooleanProperty = bind(WidgetData::localFeedbackProperty, autocommit = true)
    val isSliding: SimpleBooleanProperty = bind(WidgetData::isSlidingProperty, autocommit = true)
    val isRelative: SimpleBooleanProperty = bind(WidgetData::isRelativeProperty, autocommit = true)
    val contForeImg: SimpleBooleanProperty = bind(WidgetData::contForeImgProperty, autocommit = true)
    val font: SimpleObjectProperty<Font> = bind(WidgetData::fontProperty, autocommit = true)
    val bgImage: SimpleObjectProperty<Image> = bind(WidgetData::bgImageProperty, autocommit = true)
    val fgImage: SimpleObjectProperty<Image> = bind(WidgetData::fgImageProperty, autocommit = true)
    val oscData: SimpleListProperty<OscData> = bind(WidgetData::oscData, autocommit = true)

    val bounds: SimpleObjectProperty<Bounds> = bind(WidgetData::bounds, autocommit = true)

    //Pointer to the model data
    var pointer: Int? = null
        set(value) {
            field = value
        }
}
