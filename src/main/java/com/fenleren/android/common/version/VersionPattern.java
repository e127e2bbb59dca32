/*
 * A Version paired with a match level that says how many leading parts must be equal; match scores
 * a version against it, and VersionMap uses that score to choose an entry. Ordering uses only the
 * version, while equality also compares the level.
 */
package com.fenleren.android.common.version;

import com.fenleren.android.common.utils.Objects;

public class VersionPattern implements Comparable<VersionPattern> {

    public static final int PATTERN_EQUAL_OR_HIGHER = 0;
    public static final int PATTERN_EXACT_MAJOR = 1;
    public static final int PATTERN_EXACT_MINOR = 2;
    public static final int PATTERN_EXACT_BUILD = 3;
    public static final int PATTERN_EXACT = 4;

    Version m_pattern;
    int m_patternLevel = PATTERN_EQUAL_OR_HIGHER;

    public VersionPattern(Version pattern) {
        this.m_pattern = pattern;
        this.m_patternLevel = PATTERN_EQUAL_OR_HIGHER;
    }

    public VersionPattern(Version pattern, int patternLevel) {
        this.m_pattern = pattern;
        this.m_patternLevel = patternLevel;
    }

    /**
     * Ignores the level, so a sorted map treats two patterns with equal versions but different
     * levels as one key.
     */
    @Override
    public int compareTo(VersionPattern another) {
        return m_pattern.compareTo(another.m_pattern);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof VersionPattern)) {
            return false;
        }
        VersionPattern that = (VersionPattern) other;
        return (m_patternLevel != that.m_patternLevel) ? false : m_pattern
                .equals(that.m_pattern);
    }

    public Version getVersion() {
        return m_pattern;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_pattern.hashCode(), m_patternLevel);
    }

    /**
     * Counts the equal leading parts, then requires at least m_patternLevel of them and a pattern
     * not above v. Pattern 2.2 at level 1 against 2.3 has one equal part and is not above it, so
     * it scores 1; against 3.0 it has no equal parts and gives -1.
     */
    int match(Version v) {
        int level = 0;
        for (int i = 0; i < Version.VERSION_COUNT; ++i) {
            if (m_pattern.get(i) != v.get(i)) break;
            ++level;
        }

        return (level < m_patternLevel) ? -1 : (m_pattern.compareTo(v) <= 0) ? m_patternLevel
                : -1;
    }

    public void setVersion(Version version) {
        m_pattern = version;
    }

    @Override
    public String toString() {

        // Each part gets "=" when it must match exactly and "^" otherwise, so 2.3 at level 2
        // prints as 2=.3=.0^.0^.
        String strMajor = (this.m_patternLevel < PATTERN_EXACT_MAJOR) ? "^" : "=";
        String strMinor = (this.m_patternLevel < PATTERN_EXACT_MINOR) ? "^" : "=";
        String strBuild = (this.m_patternLevel < PATTERN_EXACT_BUILD) ? "^" : "=";
        String strRevision = (this.m_patternLevel < PATTERN_EXACT) ? "^" : "=";

        return String.format("%d%s.%d%s.%d%s.%d%s", m_pattern.get(Version.VERSION_MAJOR),
                strMajor, m_pattern.get(Version.VERSION_MINOR), strMinor,
                m_pattern.get(Version.VERSION_BUILD), strBuild,
                m_pattern.get(Version.VERSION_REVISION), strRevision);

    }

}
