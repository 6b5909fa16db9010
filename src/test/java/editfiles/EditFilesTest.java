/*
 * Tests drive a live EditFiles window through the User helper. Each test writes small files into a
 * temporary folder, fills BEGIN, END and REPLACE, ticks options, then presses START and supplies
 * the dialog answers in the order the program asks, with the files to pick at the chooser. Results
 * are checked by reading the files back and by searching the last summary message or captured
 * standard output. A fresh User and window are built before each test and disposed after, so
 * option state never carries between tests.
 */
package editfiles;

import static javax.swing.JOptionPane.CANCEL_OPTION;
import static javax.swing.JOptionPane.NO_OPTION;
import static javax.swing.JOptionPane.OK_OPTION;
import static javax.swing.JOptionPane.YES_OPTION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job of the program, each driving a real EditFiles window. The chooser starts in
 * the temporary folder home; the edited files lie in its subfolder files.
 */
class EditFilesTest {
    /**
     * JUnit makes a new folder for every test, so the remembered-catalog file written here is
     * always absent when a test starts.
     */
    @TempDir
    File home;
    File files;
    User user;

    @BeforeEach
    void open() {
        files = new File(home, "files");
        files.mkdir();
        // User is built after files exists; its constructor points the chooser at home.
        user = new User(home);
    }

    @AfterEach
    void close() {
        // Disposing hides the frame, which is what lets startOpensTheWindow tell its own window
        // apart from earlier ones.
        user.window.dispose();
    }

    /**
     * Lines are joined with newlines plus one trailing newline: file("a.txt", "x", "y") writes
     * "x\ny\n", which is why every expected content ends in a newline.
     */
    File file(String name, String... lines) throws Exception {
        File f = new File(files, name);
        Files.writeString(f.toPath(), String.join("\n", lines) + "\n");
        return f;
    }

    static String read(File f) throws Exception {
        return Files.readString(f.toPath());
    }

    /**
     * Setting text directly opens no dialog, so no answers are needed here.
     */
    void fields(String begin, String end, String replace) {
        user.window.tfBegin.setText(begin);
        user.window.tfEnd.setText(end);
        user.window.tfReplace.setText(replace);
    }

    /**
     * The click runs on the event thread; answers go to the dialogs it opens, in order.
     */
    void click(AbstractButton box, Object... answers) throws Exception {
        user.act(box::doClick, answers);
    }

    String lastMessage() {
        return user.messages.get(user.messages.size() - 1);
    }

    /**
     * Unlike Runnable, a Step may throw checked exceptions, so lambdas that call start can be
     * passed to printed.
     */
    interface Step {
        void run() throws Exception;
    }

    /** Runs the step with System.out caught, and gives what it printed. */
    static String printed(Step step) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream caught = new ByteArrayOutputStream();
        System.setOut(new PrintStream(caught, true));
        try {
            step.run();
        } finally {
            // Restored in finally so a failing step cannot leave System.out captured for later
            // tests.
            System.setOut(out);
        }
        return caught.toString();
    }

    /**
     * Depth first, each parent before its children; the same list is returned so a call can start
     * with a new one.
     */
    static List<Component> all(Container c, List<Component> found) {
        for (Component child : c.getComponents()) {
            found.add(child);
            if (child instanceof Container)
                all((Container) child, found);
        }
        return found;
    }

    @Test
    void startOpensTheWindow() throws Exception {
        EditFiles.main(new String[0]);
        EditFiles shown = null;
        // Only a showing EditFiles frame other than the user's counts, since disposed frames from
        // earlier tests stay in getFrames.
        for (Frame f : Frame.getFrames())
            if (f instanceof EditFiles && f != user.window && f.isShowing())
                shown = (EditFiles) f;
        List<Component> parts = all(shown.getContentPane(), new ArrayList<>());
        shown.dispose();
        assertEquals(5, parts.stream().filter(c -> c instanceof JTextField).count());
        assertEquals(7, parts.stream().filter(c -> c instanceof JCheckBox).count());
        assertEquals(3, shown.jCase.getItemCount());
        // Buttons without text, such as a combo box's arrow, are dropped so only the labelled
        // buttons are compared.
        assertEquals(List.of("START", "FINISH"), parts.stream().filter(c -> c instanceof JButton)
                .map(c -> ((JButton) c).getText()).filter(t -> !t.isEmpty()).toList());
    }

    @Test
    void replaceEverySpanInEveryChosenFile() throws Exception {
        // Three spans in a.txt plus two in b.txt make the total count 5; records read are 3 + 1 =
        // 4.
        File a = file("a.txt", "a<b>t</b>c", "no match here", "<b>x</b><b>y</b>");
        File b = file("b.txt", "<b>1</b> and <b>2</b>");
        fields("<b>", "</b>", "X");
        // In a fresh home the first OK answers the missing saved-catalog message (see
        // catalogIsRemembered); after the chooser, one OK follows per chosen file.
        user.start(OK_OPTION, OK_OPTION, new File[] {a, b}, OK_OPTION, OK_OPTION);
        assertEquals("aXc\nno match here\nXX\n", read(a));
        assertEquals("X and X\n", read(b));
        assertFalse(new File(files, "EditFiles_temporaryOutput.txt").exists());
        assertTrue(user.summary().contains("b.txt =Latest file name \n2 Replaced/deleted/added  strings\n"
                + "5 Total count"), user.summary());
        assertTrue(user.summary().contains("4 Total records read"), user.summary());

        // With BEGIN empty the run stops at one message and never reaches the chooser, so b.txt
        // keeps its earlier content.
        user.window.tfBegin.setText("");
        user.start(OK_OPTION);
        assertEquals("Begin string empty", lastMessage());
        assertEquals("X and X\n", read(b));
    }

    @Test
    void deleteEveryBeginTextWhenEndIsEmpty() throws Exception {
        // "xabyab" loses "ab" twice, leaving "xy" and a count of 2.
        File a = file("a.txt", "xabyab", "keep");
        fields("ab", "", "");
        user.start(OK_OPTION, OK_OPTION, new File[] {a}, OK_OPTION);
        assertEquals("xy\nkeep\n", read(a));
        assertTrue(user.summary().contains("\n2 Replaced/deleted/added  strings"), user.summary());
    }

    @Test
    void addKeepsTheMatchAndAddsReplace() throws Exception {
        // With BEGIN empty the box is refused and stays unticked.
        click(user.window.jcbadd, OK_OPTION); // BEGIN still empty
        assertEquals("Begin string empty", user.messages.get(0));
        assertFalse(user.window.jcbadd.isSelected());

        fields("<b>", "</b>", "<i>");
        // With BEGIN set, the first click only explains "add" and still leaves the box unticked.
        click(user.window.jcbadd, OK_OPTION);
        assertTrue(user.messages.get(1).startsWith("If you choose \"add\""));
        assertFalse(user.window.jcbadd.isSelected());

        File b = file("b.txt", "<b>t</b>");
        user.window.tfReplace.setText("</i></b>"); // holds END: added at the end
        // With noVerify ticked, START first asks about ADD, which YES accepts; that question is
        // messages[2].
        click(user.window.noVerify);
        user.start(YES_OPTION, OK_OPTION, OK_OPTION, new File[] {b}, OK_OPTION);
        assertEquals("Do you want to ADD - no replace strings?", user.messages.get(2));
        assertEquals("<b>t</i></b>\n", read(b));
        assertTrue(user.summary().contains("no replace - ADD=true\n"));

        File a = file("a.txt", "x<b>t</b>y");
        user.window.tfReplace.setText("<b><i>"); // holds BEGIN: added at the start
        // After the run above, this click ticks the box at once, and START needs only one answer
        // before the chooser.
        click(user.window.jcbadd);
        assertTrue(user.window.jcbadd.isSelected());
        user.start(OK_OPTION, new File[] {a}, OK_OPTION);
        assertEquals("x<b><i>t</b>y\n", read(a));
    }

    @Test
    void twoLinesStringsAreJoined() throws Exception {
        File a = file("a.txt", "x <b>multi", "line</b> end", "a<b>open", "plain", "c<b>", "<script>", "</script>", "d</b>");
        fields("<b>", "</b>", "X");
        // nLines joins "x <b>multi" and "line</b> end" into one span, giving "x X end"; "a<b>open"
        // has no END on the next line, and "c<b>" is followed by a skip zone, so both stay as they
        // are.
        click(user.window.nLines);
        click(user.window.sScript); // a skip zone after the first line: no join, order kept
        user.start(OK_OPTION, OK_OPTION, new File[] {a}, OK_OPTION);
        assertEquals("x X end\na<b>open\nplain\nc<b>\n<script>\n</script>\nd</b>\n", read(a));
        assertTrue(user.summary().contains("\n1 Replaced/deleted/added  strings"), user.summary());
    }

    @Test
    void skipZonesAreCopiedAndCounted() throws Exception {
        // The same seven lines are written to d1 to d4, so each result shows which zones were
        // skipped under the options of that run.
        String[] zones = {"<b>a</b>", "<!-- <b>c</b>", "-->", "<script>", "<b>s</b>", "</script>", "<?php <b>p</b> ?>"};
        fields("<b>", "</b>", "X");
        user.window.tfStartSkip1.setText("<!--");
        user.window.tfEndSkip1.setText("-->");
        File d1 = file("d1.html", zones);
        user.start(OK_OPTION, OK_OPTION, new File[] {d1}, OK_OPTION);
        // Only the typed <!-- zone is skipped here; script and php lines are still replaced.
        assertEquals("X\n<!-- <b>c</b>\n-->\n<script>\nX\n</script>\n<?php X ?>\n", read(d1));

        click(user.window.sScript);
        click(user.window.sPhp);
        File d2 = file("d2.html", zones);
        user.start(OK_OPTION, new File[] {d2}, OK_OPTION);
        assertEquals(String.join("\n", zones).replace("<b>a</b>", "X") + "\n", read(d2));
        // The <!-- total of 4 adds d1's 2 lines to d2's 2, while script lines count only from d2,
        // where sScript was first ticked.
        assertTrue(user.summary().contains("2 <!-- Skipped lines this file \n4 <!-- Skipped lines total \n"
                + "3 <script Skipped lines this file \n3 <script Skipped lines total \n"
                + "1 <?php Skipped lines this file \n"), user.summary());

        // Clearing both fields drops the <!-- zone, yet sScript and sPhp stay ticked, as d3 shows.
        user.window.tfStartSkip1.setText(""); // removes only the comment option
        user.window.tfEndSkip1.setText("");
        File d3 = file("d3.html", zones);
        user.start(OK_OPTION, new File[] {d3}, OK_OPTION);
        assertEquals("X\n<!-- X\n-->\n<script>\n<b>s</b>\n</script>\n<?php <b>p</b> ?>\n", read(d3));

        click(user.window.sScript); // unticked: only <?php stays
        File d4 = file("d4.html", zones);
        user.start(OK_OPTION, new File[] {d4}, OK_OPTION);
        assertEquals("X\n<!-- X\n-->\n<script>\nX\n</script>\n<?php <b>p</b> ?>\n", read(d4));

        user.window.tfStartSkip1.setText("<pre>");
        user.window.tfEndSkip1.setText("</PRE>"); // capitals: still ends the zone on its START line
        // e1 ends inside an open <?php zone, yet e2's first line is still replaced, so zone state
        // starts afresh for each file.
        File e1 = file("e1.php", "<pre><b>k</b></pre>", "<b>a</b>", "<?php <b>p</b>"); // ends in a zone
        File e2 = file("e2.php", "<b>a</b>", "<?php", "?>");
        user.start(OK_OPTION, new File[] {e1, e2}, OK_OPTION, OK_OPTION);
        assertEquals("<pre><b>k</b></pre>\nX\n<?php <b>p</b>\n", read(e1));
        assertEquals("X\n<?php\n?>\n", read(e2));
        // The 2 skipped <?php lines are e2's "<?php" and "?>".
        assertTrue(user.summary().contains("\n2 <?php Skipped lines this file"), user.summary());
    }

    @Test
    void caseIsConvertedOutsideSkipZones() throws Exception {
        // Picking lower case asks a question; NO puts the box back to index 0.
        user.act(() -> user.window.jCase.setSelectedIndex(1), NO_OPTION);
        assertEquals(0, user.window.jCase.getSelectedIndex());
        // For upper case, CANCEL reverts the choice and is followed by an OK message about skipped
        // lines.
        user.act(() -> user.window.jCase.setSelectedIndex(2), CANCEL_OPTION, OK_OPTION);
        assertEquals(0, user.window.jCase.getSelectedIndex());
        assertTrue(user.messages.get(2).startsWith("Skipped lines will not be  converted to UPPER case"));

        // YES keeps lower case; START then stops at messages[4] because "<B>" and "</b>" differ in
        // case.
        user.act(() -> user.window.jCase.setSelectedIndex(1), YES_OPTION);
        fields("<B>", "</b>", "X");
        user.start(OK_OPTION);
        assertTrue(user.messages.get(4).startsWith("Search fields must be in same case"));

        File a = file("a.txt", "<B>T</B> Mixed", "<script>", "Keep CASE", "</script>");
        // The line is lowered to "<b>t</b> mixed" before matching, so "<b>" finds it and X is
        // written as typed; the script zone keeps its case, leaving 1 converted record.
        user.window.tfBegin.setText("<b>");
        click(user.window.sScript);
        user.start(OK_OPTION, OK_OPTION, new File[] {a}, OK_OPTION);
        assertEquals("X mixed\n<script>\nKeep CASE\n</script>\n", read(a));
        assertTrue(user.summary().contains("\n1 records converted to lower case"), user.summary());
    }

    @Test
    void filterListsOnlyHtmHtmlAndPhp() throws Exception {
        File page = file("a.php", "<b>t</b>");
        fields("<b>", "</b>", "X");
        click(user.window.fHtml);
        user.start(OK_OPTION, OK_OPTION, new File[] {page}, OK_OPTION);
        // Each name is created as a one-newline file so the filter can be asked about a real file;
        // only .txt is refused.
        for (String name : new String[] {"a.htm", "a.html", "a.php", "a.txt"})
            assertEquals(!name.endsWith("txt"), user.window.fileChooser.getFileFilter().accept(file(name, "")));
    }

    @Test
    void simulateChangesNothing() throws Exception {
        File a = file("a.txt", "a<b>t</b>c");
        fields("<b>", "</b>", "X");
        click(user.window.simulate);
        // Simulate prints each line in and out but leaves the file untouched and writes no saved
        // catalog.
        String out = printed(() -> user.start(OK_OPTION, OK_OPTION, new File[] {a}, OK_OPTION));
        assertEquals("a<b>t</b>c\n", read(a));
        assertTrue(out.contains("in  # 1.        =a<b>t</b>c") && out.contains("out #     1.    =aXc"), out);
        assertTrue(user.summary().endsWith("*** All previous info was a simulation ***"));
        assertFalse(new File(home, "savePath_EditFiles.txt").exists());
    }

    @Test
    void noVerifyGivesOneSummaryAtTheEnd() throws Exception {
        File a = file("a.txt", "<b>1</b>");
        File b = file("b.txt", "<b>2</b>", "<b>3</b>");
        fields("<b>", "</b>", "X");
        click(user.window.noVerify);
        // noVerify gives one OK for two files and prints no per-string lines; the summary shows 2
        // strings in the last file and 3 in all.
        String out = printed(() -> user.start(OK_OPTION, OK_OPTION, new File[] {a, b}, OK_OPTION));
        assertFalse(out.contains("replaced string"), out);
        assertTrue(user.summary().contains("\n2 Total files\n"), user.summary());
        assertTrue(user.summary().contains("\n2 Replaced/deleted/added  strings\n3 Total count"), user.summary());
    }

    @Test
    void catalogIsRemembered() throws Exception {
        File a = file("a.txt", "<b>1</b>");
        fields("<b>", "</b>", "X");
        user.start(OK_OPTION, OK_OPTION, new File[] {a}, OK_OPTION);
        // No saved catalog yet, so the first message reports a FileNotFoundException; the run then
        // saves the chosen files' folder.
        assertTrue(user.messages.get(0).contains("FileNotFoundException"));
        assertEquals(files.getPath() + "\n", read(new File(home, "savePath_EditFiles.txt")));

        user.window.dispose(); // a new run of the program
        user = new User(home);
        fields("<b>", "</b>", "X");
        // The new window reads the saved folder, so the chooser opens in files although User set
        // home.
        user.start(OK_OPTION, new File[] {a}, OK_OPTION);
        assertEquals("Navigate to the catalog of files to be edited", user.messages.get(0));
        assertEquals(files, user.chooserFolder);
    }

    /** FINISH ends the JVM, so it runs in a JVM of its own: this main. */
    public static void main(String[] args) throws Exception {
        EditFilesTest test = new EditFilesTest();
        // Without JUnit the temporary folder comes from the argument and open must be called by
        // hand.
        test.home = new File(args[0]);
        test.open();
        File a = test.file("a.txt", "<b>1</b><b>2</b>");
        test.fields("<b>", "</b>", "<b><i>");
        test.click(test.user.window.noVerify);
        // REPLACE holds BEGIN, so "<b>1</b><b>2</b>" gets two additions, matching the counts the
        // test expects.
        test.user.start(YES_OPTION, OK_OPTION, OK_OPTION, new File[] {a}, OK_OPTION);
        // Marks where output from FINISH begins, so the test can drop everything printed before
        // it.
        System.out.println("FINISH pressed");
        test.click(test.user.window.btFinish, OK_OPTION);
    }

    @Test
    void finishShowsTheSummaryAndEnds() throws Exception {
        // The child uses the same java and classpath, with its error stream merged into the output
        // read below.
        Process finish = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), EditFilesTest.class.getName(), home.getPath())
                .redirectErrorStream(true).start();
        // Reading to the end waits until the child closes its output, normally when it exits.
        String out = new String(finish.getInputStream().readAllBytes());
        assertTrue(finish.waitFor(60, TimeUnit.SECONDS));
        // Exit value 0 is required; the output is shown if it differs.
        assertEquals(0, finish.exitValue(), out);
        out = out.substring(out.indexOf("FINISH pressed"));
        assertTrue(out.contains("no replace - ADD=true\n") && out.contains("\n2 Replaced/deleted/added  strings\n2 Total count"), out);
    }
}
