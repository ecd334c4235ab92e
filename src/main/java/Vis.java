/*
 * Standalone Swing viewer of a random 20 by 20 grid of 4-bit cells. Clicking a cell rotates its
 * bits, and each repaint floods from the left column, drawing reached cells green and the rest
 * blue. Judging by its drawing code, the bits mean 1 up, 2 left, 4 down, 8 right.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Random;

import javax.swing.JFrame;

public class Vis extends JFrame {
    
    int board[][];
    
    Vis () {
        Random r = new Random();
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Cells are 10 pixels square starting at pixel 50; floorDiv keeps clicks above or
                // left of the grid negative, so the bounds check rejects them.
                int x = Math.floorDiv(e.getX()-50, 10);
                int y = Math.floorDiv(e.getY()-50, 10);
                System.out.println(x+" "+y);
                if (y>=0&&y<board.length&&x>=0&&x<board[0].length) {
                    // Rotates one step, moving bit 8 back to 1 and masking to 4 bits, e.g. 9
                    // becomes 3.
                    board[y][x] = ((board[y][x]<<1) | (board[y][x]>>3))&15;
                }
                repaint();
            }
        });
        board = new int[20][20];
        for (int i=0; i<board.length; i++) {
            for (int j=0; j<board[0].length; j++) {
                // Values 1 to 15, so no cell starts empty.
                board[i][j] = r.nextInt(15)+1;
            }
        }
    }
    
    @Override
    public void paint(Graphics gr) {
        boolean change = true;
        boolean ok[][] = new boolean[board.length][board[0].length];
        for (int i=0; i<board.length; i++) {
            // Left-column cells that open left start as reached.
            ok[i][0] = (board[i][0]&2)>0;
        }
        gr.setColor(Color.white);
        gr.fillRect(0,0,getWidth(),getHeight());
        // Full sweeps repeat until one marks nothing new; cells are only ever marked, never
        // cleared, so the loop ends.
        while (change) {
            change = false;
            for (int i=0; i<board.length; i++) {
                for (int j=0; j<board[0].length; j++) {
                    if (!ok[i][j]) {
                        if (i>0&&(board[i][j]&1)>0&&ok[i-1][j]&&(board[i-1][j]&4)>0) {
                            ok[i][j]=true; change=true;
                        }
                        if (j>0&&(board[i][j]&2)>0&&ok[i][j-1]&&(board[i][j-1]&8)>0) {
                            ok[i][j]=true; change=true;
                        }
                        if (i<board.length-1&&(board[i][j]&4)>0&&ok[i+1][j]&&(board[i+1][j]&1)>0) {
                            ok[i][j]=true; change=true;
                        }
                        if (j<board[0].length-1&&(board[i][j]&8)>0&&ok[i][j+1]&&(board[i][j+1]&2)>0) {
                            ok[i][j]=true; change=true;
                        }
                    }
                }
            }
        }
        for (int i=0; i<board.length; i++) {
            for (int j=0; j<board[0].length; j++) {
                // Cells with a single opening are not drawn.
                if (board[i][j]==1 || board[i][j]==2 || board [i][j]==4 || board[i][j]==8) continue;
                if (ok[i][j]) {
                    gr.setColor(Color.green);
                } else {
                    gr.setColor(Color.blue);
                }
                // Cell centre; each opening is a 5-pixel arm out to the cell edge.
                int x = j*10+55, y = i*10+55;
                if ((board[i][j]&2)>0) gr.drawLine(x,y,x-5,y);
                if ((board[i][j]&1)>0) gr.drawLine(x,y,x,y-5);
                if ((board[i][j]&8)>0) gr.drawLine(x,y,x+5,y);
                if ((board[i][j]&4)>0) gr.drawLine(x,y,x,y+5);
            }
        }
    }
    public static void main(String arg[]) {
        Vis v = new Vis();
        v.setSize(1000,1000);
        v.setVisible(true);
    }
}
