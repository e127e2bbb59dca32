/*
 * Reports the current process ids and CPU time, then every live thread: first a list of id, name
 * and priority, then each thread's stack trace. Both loops walk the same snapshot from
 * Thread.getAllStackTraces, so the two lists hold the same threads in the same order.
 */
package com.fenleren.vvm.android.report;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

public class ProcessSection extends ReportSection {

  public ProcessSection() {
    super("Process");
  }

  @Override
  protected void doCompose(Writer writer) throws IOException {
    // pid, tid and uid are ints and take the Integer overload. CPU time and thread ids are longs
    // and take the Long overload.
    composeItem(writer, "pid", android.os.Process.myPid());
    composeItem(writer, "tid", android.os.Process.myTid());
    composeItem(writer, "uid", android.os.Process.myUid());

    // Printed raw, as the millisecond count returned.
    composeItem(writer, "Elapsed CPU time", android.os.Process.getElapsedCpuTime());

    Map<Thread, StackTraceElement[]> allStacks = Thread.getAllStackTraces();

    writer.append("\nThreads\n");
    writer.append("---------------------\n");
    composeItem(writer, "Thread count", Integer.valueOf(allStacks.size()));
    writer.append("\n");
    for (Iterator<Thread> it = allStacks.keySet().iterator(); it.hasNext();) {
      Thread thread = it.next();
      composeItem(writer, "Id", thread.getId());
      composeItem(writer, "Name", thread.getName());
      composeItem(writer, "Priority", thread.getPriority());
      writer.append("\n");
    }

    writer.append("Threads strack traces\n");
    writer.append("---------------------\n");
    for (Iterator<Thread> it = allStacks.keySet().iterator(); it.hasNext();) {
      Thread thread = it.next();
      writer.append("Thread " + thread.getId() + " ( " + thread.getName() + " )\n");

      StackTraceElement[] elements = allStacks.get(thread);
      for (int i = 0; i < elements.length; ++i) {
        StackTraceElement element = elements[i];
        String location = element.getFileName() + ":" + element.getLineNumber();
        // Native frames carry no usable file or line, so their location is replaced by
        // "NativeMethod".
        if (element.isNativeMethod()) {
          location = "NativeMethod";
        }

        writer.write("  " + element.getClassName() + "." + element.getMethodName() + "(" + location + ")\n");
      }
      // Separator after each thread's frames. A thread with an empty trace prints only its header
      // and this line.
      writer.append("- - -\n");
    }
  }
}
