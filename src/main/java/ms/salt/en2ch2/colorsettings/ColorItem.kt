/*
 * Holds a preference key, its unsigned color value and a description.
 */
package ms.salt.en2ch2.colorsettings

class ColorItem(
    var pref_key: String,
    var color: UInt,
    var description: String
) {
}
