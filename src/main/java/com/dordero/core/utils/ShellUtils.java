package com.dordero.core.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs shell commands, as root ("su") or not ("sh"), and collects their exit value and output.
 */
public class ShellUtils {

    public static final String COMMAND_SU = "su";
    public static final String COMMAND_SH = "sh";
    public static final String COMMAND_EXIT = "exit\n";
    public static final String COMMAND_LINE_END = "\n";

    /**
     * True when a command can be run as root, i.e. "su" exists and grants it.
     */
    public static boolean checkRootPermission() {
        return execCommand("echo root", true, false).result == 0;
    }

    public static CommandResult execCommand(String command, boolean isRoot, boolean isNeedResultMsg) {
        return execCommand(new String[]{command}, isRoot, isNeedResultMsg);
    }

    /**
     * Feeds the commands to one shell and waits for it. result is the shell's exit value, -1 when
     * it could not be run. With isNeedResultMsg the output lines are kept, each ended by "\r\n"
     * (AndroidUtils splits /proc/cpuinfo on that).
     */
    public static CommandResult execCommand(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        int result = -1;
        Process process = null;
        DataOutputStream os = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? COMMAND_SU : COMMAND_SH);
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                os.write(command.getBytes());
                os.writeBytes(COMMAND_LINE_END);
                os.flush();
            }
            os.writeBytes(COMMAND_EXIT);
            os.flush();

            if (isNeedResultMsg) {
                successMsg = new StringBuilder();
                errorMsg = new StringBuilder();
                successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
                errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                // The error text is read on its own thread, so a shell that fills one pipe while
                // the other is being read cannot block.
                final BufferedReader errorReader = errorResult;
                final StringBuilder errorText = errorMsg;
                Thread errorThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String line;
                            while ((line = errorReader.readLine()) != null) {
                                errorText.append(line).append("\r\n");
                            }
                        } catch (IOException e) {
                            LogUtils.w(LogUtils.getStackTraceString(e));
                        }
                    }
                });
                errorThread.start();
                String s;
                while ((s = successResult.readLine()) != null) {
                    successMsg.append(s).append("\r\n");
                }
                errorThread.join();
            }
            result = process.waitFor();
        } catch (IOException e) {
            LogUtils.w(LogUtils.getStackTraceString(e));
        } catch (InterruptedException e) {
            LogUtils.w(LogUtils.getStackTraceString(e));
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
            }
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(result, successMsg == null ? null : successMsg.toString(),
                errorMsg == null ? null : errorMsg.toString());
    }

    public static class CommandResult {
        /** exit value of the shell, -1 when it could not be run */
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
