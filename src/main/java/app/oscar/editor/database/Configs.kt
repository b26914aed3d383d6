/*
 * Key names for user preferences: the last folders used for images and layouts, and the saved
 * window geometry.
 */
package app.oscar.editor.database

const val FGIMAGE_LAST_FOLDER = "fgImagelastfolder"
const val BGIMAGE_LAST_FOLDER = "bgImagelastfolder"
const val LAYOUT_LAST_FOLDER = "layouglastfolder"
const val SCREEN_X = "screenX"
const val SCREEN_Y = "screenY"
const val SCREEN_WIDTH = "screenWidth"
const val SCREEN_HEIGHT = "screenHeight"
const val FULLSCREEN = "fullscreen"
