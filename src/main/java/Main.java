/*
 * Entry point that parses command-line flags into Problem fields and run options. It then builds
 * the Swing interface in one window or three, or with -novis runs with no display at all.
 * Parameters are read and written by name through reflection on the Problem fields listed in
 * paramNames. The static component references are shared with the rest of the program, messages go
 * to the Errors panel or to standard output, and closing any window stops the runner and exits.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

public class Main {
    static Object step = new Object();
    /**
     * Order matters: setParameter and the Controls text fields are addressed by index, and index 0
     * must stay the seed.
     */
    static String[] paramNames = new String[] { "seed", "W", "H", "C" };
    
    static Controls c;
    static Display d;
    static Errors e;
    static Problem p;
    static Runner r;
    static boolean novis = false;
    // executable and its arguments; can be set with -exec
    static String process = "Enter your executable and its arguments here";

    static void setProcess(String lproc) {
        process = lproc;
        // While arguments are parsed the controls do not exist yet, so only process changes, and
        // the Controls constructor later copies it into its field.
        if (c != null) {
            c.fileName.setText(process);
        }
    }

    public static void main(String[] args) {
        boolean start = false;
        boolean windowstyle = false;
        // Problem is created before parsing so that parameter flags can be written straight into
        // it.
        p = new Problem();

        for (int k = 0; k < args.length; k++) {
            if (args[k].equals("-exec")) {                
                setProcess(args[k+1]);                
                continue;
            }
            if (args[k].equals("-go")) {
                start = true;
                continue;
            }
            if (args[k].equals("-novis")) {
                novis = true;
                // With no display there is no button to start a run, so -novis also turns on
                // start.
                start = true;
                continue;
            }
            if (args[k].equals("-onewindow")) {
                windowstyle = true;
                continue;
            }
            // Any other flag of the form -name value that names a parameter is written to Problem;
            // unmatched flags are ignored.
            for (int i = 0; i < paramNames.length; i++) {
                if (args[k].equals("-" + paramNames[i])) 
                    setParameter(i, args[k+1]);
            }
        }
        if (novis == false) {

            e = new Errors();
            p.err = e;
            d = new Display(p);
            r = new Runner(p, d);
            c = new Controls(p, d, r, e);
            
            // The first board is built from the seed set on the command line or from Problem's own
            // value.
            p.generate(false, getSeed());
            if (windowstyle) {
                JFrame main = new JFrame("Circuit Construction");
                
                JSplitPane display = new JSplitPane(JSplitPane.VERTICAL_SPLIT, d, e);
                main.getContentPane().setLayout(new GridBagLayout());
                GridBagConstraints c2 = new GridBagConstraints();
                main.addWindowListener(new Closer());
                // only the visualizer row grows vertically
                c2.weightx = 1; 
                c2.weighty = 0;
                c2.fill = GridBagConstraints.BOTH;
                // controls on top, visualizer and messages below
                c2.gridy = 0; 
                main.add(c, c2);
                c2.gridy= 1;
                c2.weighty = 1;
                main.add(display, c2);
                
                main.setSize(600, 600);
                main.setVisible(true);
                // A proportional divider location only takes effect once the pane has a size, so
                // it is set after the frame is shown.
                display.setDividerLocation(0.7d);
            } else {
                JFrame control = new JFrame("Controls");
                JFrame display = new JFrame("Visualizer");
                JFrame error = new JFrame("Messages");
                Closer closer = new Closer();
                
                control.addWindowListener(closer);
                display.addWindowListener(closer);
                error.addWindowListener(closer);

                control.add(c);
                display.add(d);
                error.add(e);

                control.setSize(600, 250);
                display.setSize(800, 800);
                error.setSize(300, 250);

                control.setLocation(0, 0);
                display.setLocation(0, 250);
                error.setLocation(600, 0);

                control.setVisible(true);
                display.setVisible(true);
                error.setVisible(true);                                               
            }

            // Refreshes the text fields so they show Problem's values after the initial generate
            // call.
            for (int i = 0; i < paramNames.length; i++) {                
                c.params[i].setText(getParameter(paramNames[i]).toString());
            }                     
        } else {
            // we just need a dummy runner otherwise
            r = new Runner(p, null);
        }
        if (start) {
            p.makeall = true;
            p.init((int)getSeed());
            r.start(true, false);
        }
    }

    /**
     * int, long and double fields are converted from s, and a String field, such as C, takes s as
     * it is.
     */
    public static void setParameter(int index, String s){
        String varname = paramNames[index];
        try {
            // The Problem field must have exactly the parameter's name. Fields of types other than
            // int, long, double and String are left unchanged, and any failure, such as a bad
            // number, is printed and ignored.
            Field f = p.getClass().getDeclaredField(varname);
            if (f.getType().getName().equals("int")) 
                f.set(p, new Integer(s));
            else if (f.getType().getName().equals("long")) 
                f.set(p, new Long(s));
            else if (f.getType().getName().equals("double")) 
                f.set(p, new Double(s));
            else if (f.getType() == String.class)
                f.set(p, s);
            // c is null during argument parsing, so then only Problem is updated.
            if (c != null) c.params[index].setText(s);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static Object getParameter(String varname) { 
        try {
            Field f = p.getClass().getDeclaredField(varname);
            // Returns the boxed field value, or null after a printed failure.
            return f.get(p);
        } catch (Exception e) { e.printStackTrace(); }   
        return null;
    }

    public static long getSeed() { return p.seed; }

    public static long newSeed() { return p.r.nextInt(); }
    
    static class Closer implements WindowListener {
        public void windowActivated(WindowEvent e) { }
        public void windowDeactivated(WindowEvent e) { }
        public void windowOpened(WindowEvent e) { }
        public void windowClosing(WindowEvent e) {
            // The runner is stopped before exiting, and this runs for whichever of the windows is
            // closed.
            r.stop(); 
            System.exit(0);        
        }          
        public void windowClosed(WindowEvent e) { }
        public void windowIconified(WindowEvent e) { }
        public void windowDeiconified(WindowEvent e) { }
    }

    public static String getProcess() {
        // Once the controls exist their text field, which the user may have edited, is the source
        // of the command.
        if (c != null) {
            return c.fileName.getText();
        } else {
            return process;
        }
    }

    /**
     * Synchronized so messages from different threads are added one at a time; in -novis mode no
     * newline is added, which is why addFatalError appends one.
     */
    static synchronized void addMessage(String s) {
        if (novis) { 
            System.out.print(s); 
        } else {
            e.addMessage(s);
            d.repaint();
        }
    }

    public static void addFatalError(String s) {
        addMessage(s + "\n");
    }
}
