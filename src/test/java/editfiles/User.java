package editfiles;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives a real EditFiles window as a user does: acts on the event thread and answers each
 * dialog that opens, keeping the messages shown and the folder the file chooser showed.
 */
class User {
    final EditFiles window = new EditFiles();
    final List<String> messages = new ArrayList<>();
    File chooserFolder;

    User(File home) {
        window.fileChooser.setCurrentDirectory(home); // nothing is written to the real home folder
        window.setVisible(true);
    }

    /**
     * Runs the action and gives the dialogs it opens these answers in turn: an option such as
     * JOptionPane.YES_OPTION to a message or question, the files to choose to the file chooser.
     */
    void act(Runnable action, Object... answers) throws Exception {
        SwingUtilities.invokeLater(action);
        for (Object answer : answers)
            answerNext(answer);
        SwingUtilities.invokeAndWait(() -> {});
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing()) {
                w.dispose();
                fail("unanswered dialog after " + messages);
            }
    }

    void start(Object... answers) throws Exception {
        act(window.btStart::doClick, answers);
    }

    /** The last summary shown. */
    String summary() {
        for (int i = messages.size() - 1; i >= 0; i--)
            if (messages.get(i).startsWith("OPTIOS"))
                return messages.get(i);
        return fail("no summary in " + messages);
    }

    private void answerNext(Object answer) throws Exception {
        boolean[] answered = {false};
        for (int tries = 0; tries < 200 && !answered[0]; tries++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    if (!answered[0] && w instanceof JDialog && w.isShowing())
                        answered[0] = answer(((JDialog) w).getContentPane().getComponent(0), answer);
            });
        }
        assertTrue(answered[0], "no dialog for " + answer + " after " + messages);
    }

    private boolean answer(Component shown, Object answer) {
        if (shown instanceof JOptionPane) {
            messages.add(String.valueOf(((JOptionPane) shown).getMessage()));
            ((JOptionPane) shown).setValue(answer); // closes the dialog
        } else {
            JFileChooser chooser = (JFileChooser) shown;
            chooserFolder = chooser.getCurrentDirectory();
            chooser.setSelectedFiles((File[]) answer);
            chooser.approveSelection();
        }
        return true;
    }
}
