/*
 * Builds the control panel: a speed slider, one text field per entry of Main.paramNames, a row of
 * buttons that drive the shared Problem, Display, Runner and Errors, and a field naming the
 * executable to run. Most button handlers first stop the runner, copy the text fields into Problem
 * through Main.setParameter, and regenerate the board with the seed from the first field. They
 * then ask the display to repaint, which waits for generation to finish. Restart and Step go on to
 * clear the message panel and start the runner, and the executable field is read back later by
 * Main.getProcess.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Controls extends JPanel {
    Runner r;
    Display d;
    Problem p;
    Errors e;
    JCheckBox manual;
    JTextField[] params;
    /**
     * The slider starts here, but its listener runs only on a change, so the runner's pause is not
     * set from this value until the slider is first moved.
     */
    int initspeed = 100;
    JTextField fileName;        

    public Controls(final Problem pp, final Display dd, final Runner r, Errors ee) { 
        super();    
        this.e = ee;
        this.p = pp;
        this.d = dd;
        this.r = r;
        
        JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, 100, initspeed);
        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                JSlider source = (JSlider)e.getSource();
                // From 80 up the pause falls linearly, so 80 gives 20 and 100 gives 0. Below 80 it
                // shrinks geometrically from 5000 at position 0, which gives the lower part of the
                // slider the long pauses.
                if (source.getValue() >= 80) {
                    Controls.this.r.setPause(100 - source.getValue());
                } else {
                    Controls.this.r.setPause((int)(5000 * (Math.pow(0.9333096363135965, source.getValue()))));
                }
            }
        });

        manual = new JCheckBox("manual");                
        
        //Turn on labels at major tick marks.
        slider.setMajorTickSpacing(20);
        slider.setMinorTickSpacing(5);
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);
        slider.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));

        JPanel sliderPanel = new JPanel(); 
        sliderPanel.setLayout(new BoxLayout(sliderPanel,BoxLayout.PAGE_AXIS));

        JLabel label=new JLabel("Speed");
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        slider.setPreferredSize(new Dimension(400,60));
        sliderPanel.add(label);
        sliderPanel.add(slider);
            
        JPanel paramsPanel = new JPanel();
        paramsPanel.setLayout(new BoxLayout(paramsPanel,BoxLayout.LINE_AXIS));
        JPanel paramsPanel2 = new JPanel();
        paramsPanel2.setLayout(new BoxLayout(paramsPanel2,BoxLayout.LINE_AXIS));
    

        // Index i matches Main.paramNames and the index passed to Main.setParameter, so params[0]
        // is always the seed field.
        params = new JTextField[Main.paramNames.length];
        
        for(int i = 0; i < Main.paramNames.length; i++) {
            params[i] = new JTextField(Main.getParameter(Main.paramNames[i]).toString());
            // with more than four parameters, the second half goes on a second row
            if (i > params.length / 2 && params.length > 4) {
                paramsPanel2.add(new Label(Main.paramNames[i] + ": "));
                paramsPanel2.add(params[i]);
            } else {
                paramsPanel.add(new Label(Main.paramNames[i] + ": "));
                paramsPanel.add(params[i]);
            } 
        }
        paramsPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        paramsPanel2.setAlignmentX(Component.CENTER_ALIGNMENT);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.LINE_AXIS));        
        JButton generate = new JButton("Generate");        
        JButton newall = new JButton("New Parameters");
        JButton restart = new JButton("Restart");        
        JButton stop = new JButton("Stop");
        JButton pause = new JButton("Pause");
        JButton step = new JButton("Step");

        buttonPanel.add(generate);
        buttonPanel.add(newall);
        buttonPanel.add(restart);
        buttonPanel.add(stop);
        buttonPanel.add(pause);
        buttonPanel.add(step);
        buttonPanel.add(manual);

        generate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { 
                Controls.this.r.stop();
                // All fields, seed included, are pushed into Problem before generating so the
                // board is built from what is on screen.
                for (int i = 0; i < params.length; i++) {
                    Main.setParameter(i, params[i].getText());
                }
                // Unlike setParameter, which prints a bad value and skips it, this parse lets a
                // NumberFormatException leave the handler if the seed text is not an integer.
                p.generate(false, Integer.parseInt(params[0].getText()));
                d.repaintSim();
            }
        });        
        
        newall.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { 
                Controls.this.r.stop();

                // If the seed field still shows the current seed it is bumped by one, so 7 becomes
                // 8 and the last board's seed is not reused; a seed the user typed is used as is.
                if (Main.getSeed() == Integer.parseInt(params[0].getText())) {
                    params[0].setText(String.valueOf(Main.getSeed() + 1));                
                    p.generate(true, Integer.parseInt(params[0].getText()));
                } else {
                    p.generate(true, Integer.parseInt(params[0].getText()));
                }

                // wait for generator to finish
                synchronized(p.ready) {
                    // The wait keeps the loop below from reading parameter values before
                    // generation has finished with them.
                    if (!p.togo) {
                        try {
                            p.ready.wait();
                        } catch (InterruptedException ee) {
                            ee.printStackTrace();
                        }
                    }
                }

                // reset all the parameters except the seed
                for (int i = 1; i< params.length; i++) {
                    params[i].setText(Main.getParameter(Main.paramNames[i]).toString());
                }
                d.repaintSim();
                
            }
        });
       
        restart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { 
                Controls.this.r.stop();
                for (int i = 0; i < params.length; i++) {
                    Main.setParameter(i, params[i].getText());
                }
                p.generate(false, Integer.parseInt(params[0].getText()));
                d.repaintSim();
                // Errors is reset after regeneration and before start, so the message panel shows
                // only messages from the new run.
                Controls.this.e.reset();
                Controls.this.r.start(true, manual.isSelected());
            }
        });
        
        stop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { 
                Controls.this.r.stop();
            }
        });    

        pause.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Controls.this.r.pause();
            }
        });

        step.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try { 
                    // When r.step() returns false, the board is regenerated from the seed field
                    // and a run is started with false as its first argument before one step is
                    // taken. Any exception on this path, a bad seed text included, is sent to
                    // Main.addFatalError.
                    if (!Controls.this.r.step()) {
                        p.generate(false, Integer.parseInt(params[0].getText()));
                        d.repaintSim();
                        Controls.this.e.reset();
                        Controls.this.r.start(false, manual.isSelected());
                        Controls.this.r.step();
                    }
                } catch (Exception ee) {
                    Main.addFatalError(ee.getMessage());                    
                }                
            }
        });

        JPanel filePanel = new JPanel();
        JButton fileButton = new JButton("Select Executable");
        // The field starts with Main.process, and Main.getProcess reads this field whenever the
        // controls exist, so edits here decide the command that is used.
        fileName = new JTextField(Main.process);
        filePanel.add(fileButton);
        filePanel.add(fileName);
        filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.LINE_AXIS));
       
        fileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(Controls.this) == JFileChooser.APPROVE_OPTION) {
                // The chosen path replaces the whole text, including any arguments typed after the
                // executable.
                fileName.setText(chooser.getSelectedFile().getPath());
            }
            }
        });   
        
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.PAGE_AXIS));
        southPanel.add(paramsPanel);
        // Same size test as the row split above, so the second row is only shown when it can hold
        // fields.
        if (params.length > 4) { 
            southPanel.add(paramsPanel2);
        }
        southPanel.add(buttonPanel);
        southPanel.add(filePanel);
        
        add(sliderPanel, BorderLayout.NORTH);
        add(southPanel, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(400, 200));
    }
}
