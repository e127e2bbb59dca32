package com.fenleren.android.common.version;

import com.fenleren.android.common.utils.Objects;

public class Version implements Comparable<Version> {

    public static final int VERSION_MAJOR = 0;
    public static final int VERSION_MINOR = 1;
    public static final int VERSION_BUILD = 2;
    public static final int VERSION_REVISION = 3;
    public static final int VERSION_COUNT = 4;

    /**
     * Indexed by the VERSION_* constants and always holds exactly VERSION_COUNT entries.
     */
    private int[] m_version = new int[VERSION_COUNT];

    public Version() {
        this(0, 0, 0, 0);
    }

    public Version(int major) {
        this(major, 0, 0, 0);
    }

    public Version(int major, int minor) {
        this(major, minor, 0, 0);
    }

    public Version(int major, int minor, int build) {
        this(major, minor, build, 0);
    }

    public Version(int major, int minor, int build, int revision) {
        m_version[VERSION_MAJOR] = major;
        m_version[VERSION_MINOR] = minor;
        m_version[VERSION_BUILD] = build;
        m_version[VERSION_REVISION] = revision;
    }

    public static Version parseVersion(String versionStr) throws NumberFormatException {
        String[] versions = versionStr.split("\\.");
        if (versions.length == 0) versions = new String[]{ versionStr };
        
        if (versions.length > VERSION_COUNT) throw new NumberFormatException("version has invalid format.");
        Integer verInts[] = new Integer[versions.length];
        for (int i=0;i<versions.length;++i)
            verInts[i] = Integer.parseInt(versions[i]);

        int ver_major = (verInts.length > 0) ? verInts[0] : 0;
        int ver_minor = (verInts.length > 1) ? verInts[1] : 0;
        int ver_build = (verInts.length > 2) ? verInts[2] : 0;
        int ver_revision = (verInts.length > 3) ? verInts[3] : 0;

        return new Version(ver_major, ver_minor, ver_build, ver_revision);
    }
    
    @Override
    public int compareTo(Version o) {
        if ( o == null ) {
            return 1;
        }
        for (int i=0;i<VERSION_COUNT;++i) {
            if ( m_version[i] < o.m_version[i] ) return -1;
            if ( m_version[i] > o.m_version[i] ) return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if ( obj == null ) {
            return false;
        }
        if ( obj instanceof Version == false ) {
            return false;
        }
        return compareTo((Version) obj) == 0;
    }

    /**
     * The index must be one of the VERSION_* constants; any other value throws
     * IllegalArgumentException.
     */
    public int get(int index) {
        if ( index < 0 || index >= VERSION_COUNT ) throw new IllegalArgumentException();
        return m_version[index];
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_version);
    }

    /**
     * Changes the value in place, which changes how this object compares and tests equal for every
     * holder of it.
     */
    public void set(int index, int val) {
        if ( index < 0 || index >= VERSION_COUNT ) throw new IllegalArgumentException();
        m_version[index] = val;
    }

    @Override
    public String toString() {
        return String.format("%d.%d.%d.%d", m_version[VERSION_MAJOR],
                m_version[VERSION_MINOR], m_version[VERSION_BUILD],
                m_version[VERSION_REVISION]);
    }

}
