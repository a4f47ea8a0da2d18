/*
 * Splits a bot reply into plain text and placeholder pieces in two passes: first before each
 * opening marker, then after each closing marker.
 */
package com.mimetro.touch.xmpp;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * These zero-width lookahead and lookbehind patterns make split cut between characters, so the
     * markers stay inside the pieces instead of being removed.
     */
    private static final String WITH_PREFIX_DELIMITER = "(?=%1$s)";
    private static final String WITH_SUFIX_DELIMITER = "(?<=%1$s)";

    private Utils() {
    }

    /**
     * Cuts a bot reply before each "${" and after each "$}", dropping blank parts: "hi ${a$} bye"
     * gives "hi ", "${a$}", " bye".
     */
    public static List<String> splitBotResponseToParts(String response) {
        final String splitRegex = String.format(WITH_PREFIX_DELIMITER, "\\$\\{");
        final String[] parts = response.split(splitRegex);
        final List<String> listParts = new ArrayList<>();
        Lists.newArrayList(parts).forEach(part -> {
            final String[] endings = part.split(String.format(WITH_SUFIX_DELIMITER, "\\$\\}"));
            Lists.newArrayList(endings).forEach(ending -> {
                // Pieces that are only whitespace are dropped as well, so in "a$} ${b" the space
                // between the markers disappears.
                if (ending.trim().length() > 0) {
                    listParts.add(ending);
                }
            });
        });
        return listParts;
    }
}
