/*
 * Defines a stylesheet whose padding class gives nodes 8 pixels of padding on every side.
 */
package app.oscar.editor.style

import tornadofx.Stylesheet
import tornadofx.box
import tornadofx.cssclass
import tornadofx.px

class Style: Stylesheet() {

    companion object {
        val padding by cssclass()
    }

    init {
        padding {
            padding = box(8.px)
        }
    }
}
