import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The Messages panel: a scrolling text area that shows every message as it is given.
 */
public class Errors extends JScrollPane {
    JTextArea text = new JTextArea();

    public Errors() {
        text.setEditable(false);
        setViewportView(text);
    }

    void addMessage(String s) {
        text.append(s);
    }

    void reset() {
        text.setText("");
    }
}
