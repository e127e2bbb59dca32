/*
 * Builds the application part of the diagnostic report in five subsections: Android package info,
 * build strings from resources, account settings, all stored preferences except the PIN, and a
 * check of locally stored audio for each message. The context captured at construction serves
 * every lookup. Values go through the inherited composeItem overloads, so a missing value prints
 * as "null" and is not skipped.
 */
package com.fenleren.vvm.android.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.application.Brand;
import com.fenleren.vvm.android.application.VvmApplication;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.misc.ReflectionHelper;
import com.fenleren.vvm.android.misc.StringFormatter;
import com.fenleren.vvm.android.services.MessageContentManager;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ApplicationSection extends ReportSection {

  /**
   * Captured once when the section is constructed. All resource, preference and package lookups
   * below use it.
   */
  Context m_context = VvmApplication.getContext();

  public ApplicationSection() {
    super("Application");
  }

  /**
   * Returns "true" or "false" for a stored boolean, or null when the key is absent, so a missing
   * setting can be told apart from a stored false. The false default is only reached when the key
   * exists.
   */
  String getBooleanPref(SharedPreferences prefs, String name) {
    if (prefs.contains(name)) {
      return Boolean.toString(prefs.getBoolean(name, false));
    } else {
      return null;
    }
  }

  /**
   * Tries getApplicationInfo on the context through reflection first. Only if that yields null
   * does it ask the package manager for the current brand's package. NameNotFoundException is
   * swallowed, so the result may still be null; doCompose then leaves the Android subsection with
   * its header and no items.
   */
  ApplicationInfo getApplicationInfo() {
    ApplicationInfo appInfo = ReflectionHelper.invokeMethod(m_context,
                                                                     "getApplicationInfo",
                                                                     ApplicationInfo.class);
    if (appInfo == null) {
      try {
        PackageManager pm = m_context.getPackageManager();
        appInfo = pm.getApplicationInfo(Brand.getCurrentBrandPackage(), 0);
      } catch (PackageManager.NameNotFoundException ex) {}
    }

    return appInfo;
  }

  @Override
  protected void doCompose(Writer writer) throws IOException {

    writer.append("\nAndroid\n");
    writer.append("---------------------\n");


    ApplicationInfo appInfo = getApplicationInfo();
    if (appInfo != null) {
      // Read by reflection rather than from the field directly. A null result still prints, as
      // "null", through the Integer overload.
      Integer targetSdkVersion = ReflectionHelper.getFieldValue(appInfo,
                                                                Integer.class,
                                                                "targetSdkVersion");
      composeItem(writer, "Process name", appInfo.processName);
      composeItem(writer, "Source dir", appInfo.sourceDir);
      composeItem(writer, "Public source dir", appInfo.publicSourceDir);
      composeItem(writer, "Target SDK", targetSdkVersion);
      // flags and uid are ints and autobox to the Integer overload of composeItem, so flags prints
      // as a plain decimal number.
      composeItem(writer, "Flags", appInfo.flags);
      composeItem(writer, "Uid", appInfo.uid);
    }

    writer.append("\nBuild\n");
    writer.append("---------------------\n");
    // These come from string resources, so they show what was packaged into the build, not
    // anything measured at runtime.
    composeItem(writer, "Version Code",
                                m_context.getString(R.string.build_version_code));
    composeItem(writer, "Version Name",
                                m_context.getString(R.string.build_version_name));
    composeItem(writer, "Build Mode", m_context.getString(R.string.build_mode));
    composeItem(writer, "Brand", m_context.getString(R.string.build_brand));

    composeItem(writer, "Config", m_context.getString(R.string.build_config));


    writer.append("\nAccount\n");
    writer.append("---------------------\n");
    // The default shared preferences serve both the three account keys below and the full dump
    // that follows.
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_context);
    { // Config
      composeItem(writer, "Server",
                  preferences.getString(PreferenceNames.ServerEndpoint, null));
      composeItem(writer, "OrgId",
                  preferences.getString(PreferenceNames.Organization, null));
      composeItem(writer, "Pdn", preferences.getString(PreferenceNames.Pdn, null));
    }


    writer.append("\nCurrent preferences\n");
    writer.append("---------------------\n");
    { // Config
      // Each entry is printed with toString, and a null value prints as "null". No sorting is
      // applied; lines follow the map's iteration order.
      Map<String, ?> allPrefs = preferences.getAll();

      // The PIN is left out of the report.
      Iterator<String> keys = allPrefs.keySet().iterator();
      while (keys.hasNext()) {
        String key = keys.next();
        if (!key.equals(PreferenceNames.Pin)) {
          Object value = allPrefs.get(key);
          composeItem(writer, key, (value == null) ? "null" : value.toString());
        }
      }
    }

    writer.append("\nMessages\n");
    writer.append("---------------------\n");
    { // Messaging model
      MessageContentManager messageContentManager = VvmApplication.getMessageContentManager();
      // A null list is reported as a load failure and the size tally is skipped. An empty list
      // prints a count of 0 and a formatted total of 0.
      List<Message> messages = messageContentManager.loadLocalMessages();
      if (messages == null) {
        writer.append("Failed to load messages.\n");
      } else {
        // Sums only the lengths of audio files that exist locally. For example, one 1000-byte file
        // plus one missing file gives 1000 bytes.
        long totalSize = 0;
        composeItem(writer, "Total messages", messages.size());

        for (Iterator<Message> it = messages.iterator(); it.hasNext();) {
          Message message = it.next();
          // The stored audio location may be a plain path or a URI. When it is null, no file is
          // checked, localFile stays null and the message is reported as not local.
          String uriString = messageContentManager.getMessageAudioUri(message.getId());

          File localFile = null;
          if (uriString != null) {
            // First try it as absolute file path.
            localFile = new File(uriString);

            // Try to parse the URI.
            try {
              // A successful URI parse replaces the plain path. On a syntax error or a URI that
              // is not an absolute file URI the raw string stays in use as the file path.
              localFile = new File(new URI(uriString));
            } catch (URISyntaxException ex) {
            } catch (IllegalArgumentException ex) {}

          }

          // A line reads "#id -  locally exist, size ..." with the size formatted by
          // StringFormatter, or "#id -  does not locally exist".
          writer.append("#" + message.getId() + " - ");
          if ((localFile != null) && localFile.exists()) {
            writer.append(" locally exist, size " + StringFormatter.formatLongSize(localFile.length()));
            totalSize += localFile.length();
          } else {
            writer.append(" does not locally exist");
          }
          writer.append("\n");
        } // iterate messages

        writer.append("\nTotal size: " + StringFormatter.formatLongSize(totalSize) + "\n");
      }
    } // Messaging model

  } // doCompose

}
