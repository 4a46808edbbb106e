/*
 * Builds HTML pages by converting markdown with AndDown. The content and a link color are then
 * substituted into a template read as UTF-8 text from the app's assets.
 */
package com.belvevan.detour.extensions

import android.content.Context
import android.support.v4.content.ContextCompat
import com.commonsware.cwac.anddown.AndDown
import com.belvevan.detour.R
import java.io.InputStreamReader
import kotlin.text.Charsets

val DetourHTMLTemplate = "detour_template.html"
val DetourTranscriptTemplate = "transcripts"

fun String.htmlDocumentForMarkdown(context: Context): String?
{
    val html = AndDown().markdownToHtml(this)
    return html.htmlWithTemplate(context)
}

/**
 * Returns the HTML document, with the specified content included inside the template file and the
 * link color filled in.
 */
fun String.htmlWithTemplate(context: Context,
                            template: String = DetourHTMLTemplate,
                            linkColor: Int? = null): String
{
    val htmlTemplate = readTextFileAsset(context, template)
    val colorStyle =  linkColor ?: ContextCompat.getColor(context, R.color.DetourGreen)
    // Masking with 0xFFFFFF strips the alpha byte so only the 24-bit RGB value is passed. The
    // template is used as a String.format pattern that receives the color first and the content
    // second.
    return String.format(htmlTemplate, colorStyle and 0xFFFFFF, this)
}

fun readTextFileAsset(context: Context, fileName: String): String
{
    val input = context.assets.open(fileName)
    return InputStreamReader(input, Charsets.UTF_8).use {
        it.readText()
    }
}
