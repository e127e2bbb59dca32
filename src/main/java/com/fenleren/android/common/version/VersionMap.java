/*
 * A sorted map from version patterns to values that finds the value whose pattern best fits a
 * given version.
 */
package com.fenleren.android.common.version;

import java.util.TreeMap;

public class VersionMap<I> extends TreeMap<VersionPattern, I> {

    static final long serialVersionUID = 1L;

    final static VersionPattern MAX_VERSION_PATTERN = new VersionPattern(new Version(
            Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE));

    /**
     * Keeps the highest match score; on a tie the later key, which has the higher pattern version,
     * wins. Returns null for null input or when no pattern matches.
     */
    public I resolve(Version v) {
        if (v == null) return null;

        VersionPattern bestPattern = null;

        int bestScore = -1;
        for (VersionPattern p : this.keySet()) {
            int score = p.match(v);
            if (score >= bestScore) {
                bestScore = score;
                bestPattern = p;
            }
        }

        return (bestScore >= 0) ? get(bestPattern) : null;
    }

}
