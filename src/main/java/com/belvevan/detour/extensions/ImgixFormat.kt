/*
 * Image format choice; JPEG makes image URLs request jpg output.
 */
package com.belvevan.detour.extensions

enum class ImgixFormat {
    ANY,
    JPEG
}
