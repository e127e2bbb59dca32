/*
 * Base for report sections. compose wraps each subclass's doCompose output in a banner carrying
 * the section name. The composeItem overloads give each line the form "name: value" and print
 * "null" for a missing value. int and long arguments autobox to the Integer and Long overloads.
 */
package com.fenleren.vvm.android.report;

import java.io.IOException;
import java.io.Writer;

public abstract class ReportSection {

  /**
   * Shown in the header as "Section: name".
   */
  final String m_name;

  protected ReportSection(String name) {
    m_name = name;
  }

  void compose(Writer writer) throws IOException {
    writer.append("============================\n");
    writer.append("Section: " + m_name + "\n");
    writer.append("============================\n");
    doCompose(writer);
    // This closing banner is not written if doCompose throws, since the exception leaves compose
    // at once.
    writer.append("============================\n");
  }

  protected void composeItem(Writer writer, String name, String value) throws IOException {
    writer.append(name + ": " + ((value == null) ? "null" : value) + "\n");
  }

  protected void composeItem(Writer writer, String name, Integer value) throws IOException {
    if (value == null) {
      composeItem(writer, name, "null");
    } else {
      composeItem(writer, name, value.toString());
    }
  }

  protected void composeItem(Writer writer, String name, Long value) throws IOException {
    if (value == null) {
      composeItem(writer, name, "null");
    } else {
      composeItem(writer, name, value.toString());
    }
  }

  protected abstract void doCompose(Writer writer) throws IOException;

}
