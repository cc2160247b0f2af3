/*
 * killProcess reads the process id from the Process's string form. findPids runs ps in a su shell
 * and gathers that id plus every process whose parent column equals it. killPids writes one kill
 * command per id to a su or sh shell, chosen by useSu. Each step stores the shell's exit code, or
 * 130 on interruption and 127 on IOException, in exitCode, so after killProcess it holds the
 * result from killPids.
 */
package eu.lorvebex.sdm.tools;

import android.util.Log;

import eu.lorvebex.sdm.tools.shell.StreamReader;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Kills a process together with its direct child processes through a shell.
 */
public class RootProcessKiller {
   private int exitCode = 99;
   public boolean verbose = true;
   private static final String TAG = RootProcessKiller.class.getName();
   private static final Pattern DIGITS_PATTERN = Pattern.compile("\\d+");
   private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
   private final boolean useSu;

   public RootProcessKiller() {
      this.useSu = true;
   }

   public RootProcessKiller(boolean useSu) {
      this.useSu = useSu;
   }

   private List<Integer> findPids(final int processId) {
      // The given id is always first in the list, so it is killed even if ps fails or lists no
      // children.
      List<Integer> pids = new ArrayList<Integer>(Arrays.asList(processId));

      Process process = null;
      OutputStreamWriter writer = null;
      try {
         // The listing always runs through su; useSu only affects killPids.
         process = Runtime.getRuntime().exec("su");
         writer = new OutputStreamWriter(process.getOutputStream());

         List<String> out = new ArrayList<String>();
         List<String> error = new ArrayList<String>();
         StreamReader errorStreamReader = new StreamReader(process.getErrorStream(), "Error", error, null);
         errorStreamReader.start();
         StreamReader inputStreamReader = new StreamReader(process.getInputStream(), "Output", out, null);
         inputStreamReader.start();
         // Command
         writer.write("ps\n");
         writer.write("exit\n");
         writer.flush();
         writer.close();
         // Setting writer to null tells the finally block it is already closed.
         writer = null;
         // The readers are joined after waitFor, so out holds every collected line before it is
         // parsed.
         this.exitCode = process.waitFor();
         errorStreamReader.join();
         inputStreamReader.join();

         // Parse output: collect processes whose parent is the given process
         for (String line : out) {
            String[] fields = WHITESPACE_PATTERN.split(line);
            // Example: with processId 1234, the line "u0_a5 4321 1234 ..." adds 4321, because
            // column 1 is taken as the pid and column 2 as the parent id. The header line fails
            // parseInt and is skipped.
            if (fields.length >= 3) try {
               if (processId == Integer.parseInt(fields[2])) pids.add(Integer.parseInt(fields[1]));
            } catch (NumberFormatException e) {
            }
         }
         if (this.verbose)
            Log.d(TAG, "Exitcode: " + this.exitCode);
      } catch (InterruptedException e) {
         Log.w(TAG, "Interrupted!");
         this.exitCode = 130;
      } catch (IOException e) {
         Log.w(TAG, "IOException, IOException, pipe broke?");
         this.exitCode = 127;
      } finally {
         if (process != null) {
            // Clean up
            if (writer != null) {
               try {
                  writer.flush();
                  writer.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
            // Once started, the shell process is destroyed on every path.
            process.destroy();
         }
      }

      return pids;
   }

   private void killPids(final List<Integer> pids) {
      Process process = null;
      OutputStreamWriter writer = null;
      try {
         if (this.useSu) process = Runtime.getRuntime().exec("su"); else
            process = Runtime.getRuntime().exec("sh");
         writer = new OutputStreamWriter(process.getOutputStream());

         // All kills go to one shell session that ends with exit, so waitFor returns after they
         // have run.
         for (int pid : pids) writer.write("kill " + pid + "\n");
         writer.write("exit\n");
         writer.flush();
         writer.close();
         writer = null;
         this.exitCode = process.waitFor();
         if (this.verbose)
            Log.d(TAG, "Exitcode: " + this.exitCode);
      } catch (InterruptedException e) {
         Log.w(TAG, "Interrupted!");
         this.exitCode = 130;
      } catch (IOException e) {
         Log.w(TAG, "IOException, command failed? not found?");
         this.exitCode = 127;
      } finally {
         if (process != null) {
            // Clean up
            if (writer != null) {
               try {
                  writer.flush();
                  writer.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
            process.destroy();
         }
      }
   }

   public final void killProcess(final Process process) {
      // The first run of digits in process.toString() is taken as the id; if there are no digits,
      // group() throws IllegalStateException.
      Matcher m = DIGITS_PATTERN.matcher(process.toString());
      m.find();
      int processId = Integer.parseInt(m.group());
      List<Integer> processes = findPids(processId);
      Log.d(TAG, "Killing " + processes);
      killPids(processes);
   }
}
