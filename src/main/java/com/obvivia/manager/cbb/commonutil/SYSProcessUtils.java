/*
 * Runs external commands through ProcessBuilder. It either waits for them and optionally captures
 * stdout and stderr, or starts them and returns at once. Every public entry point funnels into
 * createProcessInternal with a bit mask naming the streams to keep. Stdin always comes from the
 * platform null device chosen in the static block, and so do any streams not kept. String commands
 * are first split by splitCommandString, which breaks on spaces outside quotes but keeps the quote
 * characters. Start and wait failures are logged, and the ProcessResult is returned with only the
 * fields set before the failure.
 */
package com.obvivia.manager.cbb.commonutil;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * 为进程操作提供工具类
 */
public class SYSProcessUtils {
    // 0为不获取输出
    public static final int RETRIEVE_OUTPUT_NONE = 0;

    // 第一位为获取标准输出
    public static final int RETRIEVE_OUTPUT_STDOUT = 1;

    // 第二位为获取标准错误输出
    public static final int RETRIEVE_OUTPUT_STDERR = 2;

    // 第一第二位都为获取标准输出 和 错误输出
    public static final int RETRIEVE_OUTPUT_BOTH = RETRIEVE_OUTPUT_STDOUT | RETRIEVE_OUTPUT_STDERR;

    private static final OssLog logger = OssLogFactory.getLog(SYSProcessUtils.class);

    /**
     * The null device serves as stdin and as the target for discarded output: "nul" on Windows and
     * /dev/null elsewhere.
     */
    private static File nulFile = null;

    static {
        if (SYSCommonUtils.isWindows()) {
            nulFile = new File("nul");
        } else {
            nulFile = new File("/dev/null");
        }
    }

    /**
     * mode is the RETRIEVE_OUTPUT_* bit mask. For example, mode 1 pipes and reads stdout while
     * stderr goes to the null device. With wait false, no stream is read, the child is not waited
     * on, and the return value is 0.
     */
    private static ProcessResult createProcessInternal(List<String> argList, String cwd, Map<String, String> envlist, int mode, boolean wait) {
        ProcessResult result = new ProcessResult();

        Process process = null;
        try {
            ProcessBuilder pb = new ProcessBuilder(argList);

            if (null != cwd) {
                // A cwd that is not an existing directory is logged and ignored, so the child
                // keeps the parent's working directory.
                if (SYSFileUtils.isDirectoryExist(cwd)) {
                    pb.directory(new File(cwd));
                } else {
                    logger.error("path does not exist, use work directory that of parent.");
                }
            }

            if (null != envlist) {
                Map<String, String> envs = pb.environment();
                // Entries are added to the inherited environment, overriding variables of the same
                // name rather than replacing the whole environment.
                envs.putAll(envlist);
            }

            // With stdin from the null device, a child that reads input sees end of file
            // immediately instead of waiting.
            pb.redirectInput(nulFile);

            // For example, mode 2 gives 2 & 1 == 0, so stdout is discarded.
            if ((mode & RETRIEVE_OUTPUT_STDOUT) == 0) {
                pb.redirectOutput(nulFile);
            }

            if ((mode & RETRIEVE_OUTPUT_STDERR) == 0) {
                pb.redirectError(nulFile);
            }

            process = pb.start();
            if (wait) {
                // Stderr is read on a thread of its own while stdout is read here, so with mode
                // BOTH neither pipe can fill up and block the child.
                CompletableFuture<String> errOutput = null;
                if ((mode & RETRIEVE_OUTPUT_STDERR) == RETRIEVE_OUTPUT_STDERR) {
                    InputStream errStream = process.getErrorStream();
                    // The executor starts a fresh thread for the task instead of using the common
                    // pool.
                    errOutput = CompletableFuture.supplyAsync(() -> readFromInputStream(errStream),
                        task -> new Thread(task).start());
                }

                if ((mode & RETRIEVE_OUTPUT_STDOUT) == RETRIEVE_OUTPUT_STDOUT) {
                    result.setStdOutputString(readFromInputStream(process.getInputStream()));
                }

                if (null != errOutput) {
                    // join blocks until stderr has been read to end of file.
                    result.setErrOutputString(errOutput.join());
                }

                // 等待进程执行结束
                int exitValue = process.waitFor();
                // The exit code is collected only after both captured streams have been read to
                // the end.
                result.setReturnValue(exitValue);
            } else {
                // Here 0 only means that start() succeeded.
                result.setReturnValue(0);
            }
        } catch (IOException e) {
            // On a start failure no return value is set, and the result is returned as it stands.
            logger.error("Create process catch an exception.");
        } catch (InterruptedException e) {
            logger.error("Wait for process catch an exception.");
        }

        return result;
    }

    /**
     * Reads character by character until end of stream, then trims leading and trailing
     * whitespace, so output "ok\n" becomes "ok".
     */
    private static String readFromInputStream(InputStream is) {
        StringBuffer sb = new StringBuffer();

        if (null == is) {
            return "";
        }

        BufferedReader br = new BufferedReader(
                new InputStreamReader(is, Charset.defaultCharset()));

        try {
            int c = 0;
            while ((c = br.read()) != -1) {
                sb.append((char)c);
            }
            // The reader is closed here and again in finally; a second close on a BufferedReader
            // does nothing.
            br.close();
        } catch (IOException e) {
            logger.error("read data from inputstream catch an IO exception", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    logger.error("close buffer reader catch an exception.");
                }
            }
        }

        return sb.toString().trim();
    }

    /**
     * 创建进程并等待执行结束
     * 
     * @param command
     *            命令
     * @return 进程的退出码
     */
    public static int runCommand(String command) {
        // command must not be null; quotes are not stripped, so they reach the child as part of
        // the arguments.
        List<String> argList = splitCommandString(command);
        return runCommand(argList);
    }

    /**
     * 创建进程并等待执行结束
     * 
     * @param argList
     *            命令参数
     * @return 进程的退出码
     */
    public static int runCommand(List<String> argList) {
        // Both output streams go to the null device, so no pipe needs draining, and only the exit
        // code is returned.
        ProcessResult result = createProcessInternal(argList, null, null, RETRIEVE_OUTPUT_NONE, true);

        return result.getReturnValue();
    }

    /**
     * 创建进程并等待执行结束
     * 
     * @param command
     *            进程执行命令
     * @param envlist
     *            环境变量
     * @return 进程的退出码
     */
    public static int runCommandWithEnv(String command, Map<String, String> envlist) {
        List<String> argList = splitCommandString(command);

        ProcessResult result = createProcessInternal(argList, null, envlist, RETRIEVE_OUTPUT_NONE, true);

        return result.getReturnValue();
    }

    /**
     * 等待命令执行完毕，获取标准输出和错误输出
     * 
     * @param command
     *            命令行
     * @return 进程执行结果
     */
    public static ProcessResult runCommandEx(String command) {
        List<String> argList = splitCommandString(command);
        return runCommandEx(argList);
    }

    /**
     * 等待命令执行完毕，获取标准输出和错误输出
     * 
     * @param argList
     *            命令行
     * @return 进程执行结果
     */
    public static ProcessResult runCommandEx(List<String> argList) {
        // With RETRIEVE_OUTPUT_BOTH, the result carries the trimmed stdout and stderr text along
        // with the exit code.
        return createProcessInternal(argList, null, null, RETRIEVE_OUTPUT_BOTH, true);
    }

    /**
     * 创建进程，不等待执行结束
     * 
     * @param command
     *            命令
     * @param cwd
     *            工作目录
     * @param envlist
     *            环境变量
     * @return 返回0说明进程创建成功
     */
    public static int createProcess(String command, String cwd, Map<String, String> envlist) {
        List<String> argList = splitCommandString(command);
        return createProcess(argList, cwd, envlist);
    }

    /**
     * 创建进程，不等待执行结束
     * 
     * @param argList
     *            命令
     * @param cwd
     *            工作目录
     * @param envlist
     *            环境变量
     * @return 返回0说明进程创建成功
     */
    public static int createProcess(List<String> argList, String cwd, Map<String, String> envlist) {
        // Returns 0 once the process has started; its exit code is never collected.
        ProcessResult result = createProcessInternal(argList, cwd, envlist, RETRIEVE_OUTPUT_NONE, false);

        return result.getReturnValue();
    }

    /**
     * 将命令行按空格拆分，引号内的空格不拆分
     * 
     * @param command
     *            将要拆分的命令行
     * @return 拆分后的参数列表
     */
    public static List<String> splitCommandString(String command) {
        List<String> argList = new ArrayList<String>();

        // A true flag means the quotes of that kind are balanced so far; each occurrence of the
        // quote character flips it.
        boolean isDQuatMatched = true;
        boolean isSQuatMatched = true;
        boolean isLastCharComplete = true;
        StringBuffer sBuf = new StringBuffer();
        int length = command.length();
        for (int idx = 0; idx < length; idx++) {
            char c = command.charAt(idx);

            // A space splits arguments only when outside both kinds of quote; inside quotes it
            // stays in the current token.
            if ((c == ' ') && isDQuatMatched && isSQuatMatched) {
                // isLastCharComplete is false while a token is being built, so runs of spaces
                // produce no empty arguments.
                if (!isLastCharComplete) {
                    if (sBuf.toString().length() > 0) {
                        argList.add(sBuf.toString());
                    }

                    isLastCharComplete = true;
                    sBuf = new StringBuffer();
                }
            } else {
                // Quote characters toggle state and are still appended. For example, echo "a b" c
                // gives [echo, "a b", c]. The two flags are tracked separately, so say "it's" now
                // gives [say, "it's" now], because the single quote leaves isSQuatMatched false.
                if (c == '\"') {
                    isDQuatMatched = !isDQuatMatched;
                } else if (c == '\'') {
                    isSQuatMatched = !isSQuatMatched;
                }
                sBuf.append(c);
                isLastCharComplete = false;
            }
        }

        // The last token is added here; with an unclosed quote, the rest of the string becomes a
        // single argument.
        if (sBuf.toString().length() > 0) {
            argList.add(sBuf.toString());
        }

        return argList;
    }

}
