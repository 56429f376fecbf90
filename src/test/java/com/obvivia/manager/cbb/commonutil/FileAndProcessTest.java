/*
 * Exercises file, properties, process, cipher, hashing, string, task and date helpers. The file
 * tests write under test/files of the IPMC path. They check that paths outside the allowed
 * directories are refused with fallback values (empty string, -1, 0) instead of exceptions. The
 * process tests run sh commands, and the cipher test first writes a key file at the path in
 * CIPHER_KEY_FILE. The task test waits on latches for scheduled runs that each throw.
 */
package com.obvivia.manager.cbb.commonutil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.manager.cbb.exception.OSSException;
import com.obvivia.manager.cbb.file.FileUtil;
import com.obvivia.manager.cbb.resource.agent.security.ResourceAgentEncryptUtils;
import com.obvivia.manager.cbb.task.TaskBase;
import com.obvivia.manager.cbb.time.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class FileAndProcessTest {
    /**
     * Every file written by these tests lives under this directory.
     */
    private static final String DIR = SYSCommonUtils.getIPMCPath("test/files");

    @Test
    void readsPropertiesFiles() {
        String file = DIR + "/a.properties";
        // Properties parsing drops the spaces around '=', so k2 reads as v2.
        assertEquals(0, SYSFileUtils.writeFileContent(file, "k1=v1\nk2 = v2\n"));
        assertEquals("v2", SYSPropertyUtils.getProperties(file).getProperty("k2"));
        assertEquals("v1", SYSPropertyUtils.getProperty(file, "k1", "d"));
        // A missing file yields the given default, d.
        assertEquals("d", SYSPropertyUtils.getProperty(DIR + "/none.properties", "k1", "d"));
    }

    @Test
    void keepsFileIoInsideSecureDirs() throws IOException {
        String file = DIR + "/sub/b.txt";
        assertEquals(0, SYSFileUtils.writeFileContent(file, "x\ny"));
        // The content is returned line by line with a newline after each line, so "x\ny" comes
        // back as "x\ny\n".
        assertEquals("x\ny\n", SYSFileUtils.getFileContent(file));
        assertTrue(SYSFileUtils.isFileExist(file));
        assertTrue(SYSFileUtils.getSubFileNameList(DIR + "/sub", null).contains("b.txt"));
        assertTrue(SYSFileUtils.getFileModifyTime(file) > 0);

        // target/outside.txt lies outside the allowed directories. Reading it gives "", writing
        // gives -1 and its modify time reads as 0.
        Path outside = Paths.get("target/outside.txt").toAbsolutePath();
        Files.writeString(outside, "secret");
        assertEquals("", SYSFileUtils.getFileContent(outside.toString()));
        assertEquals(-1, SYSFileUtils.writeFileContent(outside.toString(), "x"));
        assertEquals(0, SYSFileUtils.getFileModifyTime(outside.toString()));
        // A path that starts inside DIR but climbs out through ../ segments is refused as well.
        assertEquals("", SYSFileUtils.getFileContent(DIR + "/sub/../../../../../" + outside));
    }

    @Test
    void findsFilesByRegexRecursively() {
        SYSFileUtils.writeFileContent(DIR + "/find/x_action_define.json", "{}");
        SYSFileUtils.writeFileContent(DIR + "/find/deep/y_action_define.json", "{}");
        SYSFileUtils.writeFileContent(DIR + "/find/deep/y_stage_define.json", "{}");
        List<File> found = new ArrayList<>();
        // The regex is matched against file names, and the search reaches deep/. Two action_define
        // files match, while the stage_define file does not.
        FileUtil.listFilesInFolder(new File(DIR + "/find"), ".*_action_define\\.json", found);
        assertEquals(2, found.size());
    }

    @Test
    void runsCommands() {
        // The exit code, stdout and stderr are returned separately, with the trailing newline
        // removed, so "out\n" becomes "out".
        ProcessResult result = SYSProcessUtils.runCommandEx(List.of("sh", "-c", "echo out; echo err >&2; exit 3"));
        assertEquals(3, result.getReturnValue());
        assertEquals("out", result.getStdOutputString());
        assertEquals("err", result.getErrOutputString());
        // A command that cannot be started gives -1 instead of throwing.
        assertEquals(-1, SYSProcessUtils.runCommandEx(List.of("/no/such/command")).getReturnValue());
        // About 200000 bytes go to stderr and little to stdout. The preemptive 30-second timeout
        // makes a run that stalls on a full stderr pipe fail, instead of blocking the build.
        ProcessResult loud = assertTimeoutPreemptively(Duration.ofSeconds(30),
            () -> SYSProcessUtils.runCommandEx(List.of("sh", "-c", "head -c 200000 /dev/zero | tr '\\0' e >&2; echo out")));
        assertEquals(200000, loud.getErrOutputString().length());
    }

    @Test
    void encryptsAndDecryptsSecrets() throws IOException {
        // The key file must exist before the first cipher call.
        Files.createDirectories(Paths.get(System.getenv("CIPHER_KEY_FILE")).getParent());
        Files.writeString(Paths.get(System.getenv("CIPHER_KEY_FILE")), "test key");
        char[] plain = "pa55wörd".toCharArray();
        String cipher = SYSCipherUtils.encryptByCommonKey(plain);
        // encryptByCommonKey wipes the input: all 8 chars of "pa55wörd" become '\0'.
        assertArrayEquals(new char[8], plain);
        assertNotEquals("pa55wörd", cipher);
        assertEquals("pa55wörd", new String(SYSCipherUtils.decryptByCommonKey(cipher.toCharArray())));

        // After re-encryption the two keys fail differently on each other's ciphertext.
        // decryptByCommonKey returns null, while decryptByRedisKey throws.
        String redis = SYSCipherUtils.reEncryptWithRedisKey(cipher);
        assertEquals("pa55wörd", new String(SYSCipherUtils.decryptByRedisKey(redis.toCharArray())));
        assertNull(SYSCipherUtils.decryptByCommonKey(redis.toCharArray()));
        assertThrows(RuntimeException.class, () -> SYSCipherUtils.decryptByRedisKey(cipher.toCharArray()));
    }

    @Test
    void hashesWithPbkdf2() throws OSSException {
        String sha1 = ResourceAgentEncryptUtils.encrypt("salt", "pwd".toCharArray());
        // With no flag, encrypt gives the same result as passing false, and a different salt
        // changes the output.
        assertEquals(sha1, ResourceAgentEncryptUtils.encrypt("salt", "pwd".toCharArray(), false));
        assertNotEquals(sha1, ResourceAgentEncryptUtils.encrypt("salt2", "pwd".toCharArray()));
        String sha256 = ResourceAgentEncryptUtils.encrypt("salt", "pwd".toCharArray(), true);
        assertEquals(33, java.util.Base64.getDecoder().decode(sha256).length);
        assertNotEquals(sha1, sha256);
    }

    @Test
    void truncatesUtf8AndRunsTasks() throws InterruptedException {
        // Truncation counts UTF-8 bytes and never splits a character. "aé" is 3 bytes because é
        // takes 2, so a limit of 2 keeps only "a".
        assertEquals("a", SYSStringUtils.truncateUTF8String("aé", 2));
        assertEquals("aé", SYSStringUtils.truncateUTF8String("aéb", 3));
        assertEquals("aé", SYSStringUtils.truncateUTF8String("aé", 3));

        CountDownLatch once = new CountDownLatch(1);
        CountDownLatch repeated = new CountDownLatch(3);
        // Every run throws after counting down, and the periodic latch must still reach 3. So a
        // throwing run does not end the schedule.
        ExecutorService single = TaskExecutorUtils.execute(task(once));
        ExecutorService periodic = TaskExecutorUtils.execute(task(repeated), 0, 10);
        assertTrue(once.await(5, TimeUnit.SECONDS));
        assertTrue(repeated.await(5, TimeUnit.SECONDS));
        single.shutdownNow();
        periodic.shutdownNow();
        // A period of 0 gives null rather than an executor.
        assertNull(TaskExecutorUtils.execute(task(once), 0, 0));
    }

    @Test
    void formatsAndParsesDates() throws OSSException {
        // The pattern is "yyyy-MM-dd HH:mm:ss", and a parse followed by a format gives back the
        // same text.
        Date date = TimeUtil.formatDate("2024-03-01 10:20:30");
        assertEquals("2024-03-01 10:20:30", TimeUtil.formatDate(date));
        // 2024 is a leap year, so going back 2 days from 1 March passes 29 February and lands on
        // the 28th.
        assertEquals("2024-02-28 10:20:30", TimeUtil.getStrByDesDayFromDay(date, 2));
        // 2 days is 2 × 24 × 3600 × 1000 = 172800000 ms.
        assertEquals(172800000L, TimeUtil.convertToMilliTime(2, TimeUnit.DAYS));
        // Text in another layout throws an OSSException whose id matches getFormatTimeException.
        OSSException e = assertThrows(OSSException.class, () -> TimeUtil.formatDate("01/03/2024"));
        assertEquals(TimeUtil.getFormatTimeException(), e.getId());
    }

    /**
     * Each run counts the latch down and then throws, so the task tests see both the run and its
     * failure.
     */
    private static TaskBase task(CountDownLatch latch) {
        return new TaskBase("count") {
            @Override
            protected void onTimedScheduled() {
                latch.countDown();
                throw new IllegalStateException("a failing run is only logged");
            }
        };
    }
}
