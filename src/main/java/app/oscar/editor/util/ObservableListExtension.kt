/*
 * Exposes a list's last and first element as bindings that recompute on each list change and are
 * null when the list is empty.
 */
package app.oscar.editor.util

import javafx.beans.binding.ObjectBinding
import javafx.collections.ObservableList
import tornadofx.objectBinding

val <T> ObservableList<T>.lastProperty: ObjectBinding<T?>
    get() = objectBinding(this, this) { lastOrNull() }

val <T> ObservableList<T>.firstProperty: ObjectBinding<T?>
    get() = objectBinding(this, this) { firstOrNull() }
