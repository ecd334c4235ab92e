/*
 * Draws the board held by Problem and turns mouse clicks into cell picks. Vis paints each cell as
 * a dot with arms in the directions set in its board bits, coloured by the lefts and rights flags,
 * between two columns of circles coloured from C. Painting also sets the static SCALE and OFF that
 * the click handler uses to map pixels back to a row and column. A click on the board stores row,
 * column and button sign in ret and notifies a thread waiting on click, while repaintSim blocks
 * while p.togo is false until p.ready is notified, then schedules a repaint.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

import javax.swing.JPanel;

public class Display extends JPanel {
    BufferedImage bi;
    Problem p;
    int size = 5;
    JPanel vis;
    /**
     * Lock and monitor for handing ret to a thread that waits on it; ret is written only while
     * holding this lock.
     */
    Object click = new Object();
    int ret[];

    public Display(final Problem pp) {        
        this.p = pp;
        vis = new Vis();
        setLayout(new BorderLayout());
        addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    synchronized (click) {
                        // A click maps to a cell using the last painted SCALE and OFF; with SCALE
                        // 10 and OFF 20, a click at x 65, y 75 gives row 55 / 20 = 2 and
                        // column 45 / 20 = 2, rounded down, so a click left of or above the board
                        // gives -1.
                        ret = new int[3];
                        ret[0] = Math.floorDiv(e.getY() - OFF, SCALE * 2);
                        ret[1] = Math.floorDiv(e.getX() - SCALE * 2, SCALE * 2);
                        if ((ret[0] < 0 || ret[0] >= pp.H || ret[1] < 0 || ret[1] >= pp.W)) {
                            ret = null;
                            return;
                        }                        
                        // The left button gives 1 and any other button -1. Clicks off the board
                        // leave ret null and notify nobody.
                        ret[2] = (e.getButton() == MouseEvent.BUTTON1) ? 1 : -1;
                        click.notify();
                    }                                            
                }
            });
        
        add(vis, BorderLayout.CENTER);                
    }
    /**
     * Static and rewritten on every paint, so the click mapping always follows the size last
     * drawn.
     */
    static int SCALE = 10;
    static int OFF = 20;
    DecimalFormat df = new DecimalFormat("0.000");
    Color grey = new Color(220, 220, 220);

    public class Vis extends JPanel {
        public void paint(Graphics g) {
            final Graphics2D d = (Graphics2D) g;
            g.setColor(Color.white);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            
            // Each cell is 2 * SCALE wide with one circle column on each side, so width 800 and W
            // 18 give 800 / 20 / 2 = 20. The height bound still uses OFF from the previous paint,
            // since OFF is updated only below.
            SCALE = Math.min(this.getWidth() / (p.W + 2) / 2, (this.getHeight() - OFF) / (p.H) / 2);

            d.setFont(new Font(d.getFont().getName(), Font.PLAIN, 20));
            FontMetrics fmm = d.getFontMetrics();
            int h = fmm.getAscent();            
            // OFF leaves room above the board for the move counter drawn with its baseline at the
            // font ascent.
            OFF = fmm.getAscent() + SCALE / 2;
            d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            
            for (int i = 0; i < p.H; i++) {
                for (int j = 0; j < p.W; j++) {
                    // Cells are stored row by row, so cell (i, j) is at i * W + j.
                    int k = (i * p.W + j);
                    if (p.lefts[k] && p.rights[k])  {
                        g.setColor(Color.magenta);
                    } else if (p.lefts[k]) {
                        g.setColor(Color.blue);
                    } else if (p.rights[k]) {
                        g.setColor(Color.red);
                    } else {
                        g.setColor(Color.black);
                    }
                    // The first 2 * SCALE pixels hold the left circles, so with SCALE 10 column 0
                    // is centred at x 30 and each further column adds 20.
                    int x = j * SCALE * 2 + SCALE * 3;
                    int y = OFF + i * SCALE * 2 + SCALE;
                    g.drawLine(x, y, x, y);
                    d.setStroke(new BasicStroke(Math.max(1,SCALE / 2)));                    
                    // Bit 8 draws an arm to the left, 1 up, 2 right and 4 down, each SCALE long,
                    // half a cell, so arms of neighbouring cells meet at the shared edge.
                    if ((p.board[k] & 8) > 0)
                        g.drawLine(x, y, x - SCALE, y);
                    if ((p.board[k] & 1) > 0)
                        g.drawLine(x, y, x, y - SCALE);
                    if ((p.board[k] & 2) > 0)
                        g.drawLine(x, y, x + SCALE, y);
                    if ((p.board[k] & 4) > 0)
                        g.drawLine(x, y, x, y + SCALE);
                }
            }

            for (int i = 0; i < p.H; i++) {
                // C holds the left column's H flags first, then the right column's H flags, so it
                // must be at least 2 * H characters long; a '1' colours that row's circle.
                if (p.C.charAt(i) == '1') {
                    g.setColor(Color.blue);
                    g.fillOval(0, OFF+i*SCALE*2,           SCALE*2, SCALE*2);
                } else {
                    g.setColor(Color.black);
                    g.fillOval(0, OFF+i*SCALE*2, SCALE*2, SCALE*2);
                }
            }
            for (int i = 0; i < p.H; i++) {
                if (p.C.charAt(i + p.H) == '1') {
                    g.setColor(Color.red);
                    g.fillOval(p.W*SCALE*2+SCALE*2, OFF+i*SCALE*2, SCALE*2, SCALE*2);
                } else {
                    g.setColor(Color.black);
                    g.fillOval(p.W*SCALE*2+SCALE*2, OFF+i*SCALE*2,  SCALE*2, SCALE*2);
                }
            }
            
            d.setColor(Color.black);
            d.drawString("Moves Made: " + p.nmoves, 0 , h);
        }
    }    

    public void repaintSim() {
        bi = null;
        // A board still being generated is drawn once the generator has finished with it.
        synchronized (p.ready) {
            if (!p.togo) {
                try {
                    p.ready.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        vis.repaint();
    }    
    
}
