// Stand-in for AndDown (a native Markdown library): Markdown to HTML through commonmark.
package com.commonsware.cwac.anddown;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class AndDown {
    private final Parser parser = Parser.builder().build();
    private final HtmlRenderer renderer = HtmlRenderer.builder().build();

    public String markdownToHtml(String markdown) {
        return renderer.render(parser.parse(markdown));
    }
}
