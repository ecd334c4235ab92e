/*
 * Runs one test of a pipe-rotation puzzle on a W by H grid of 4-bit cells. A background thread
 * started by init builds a seeded board and the edge-marker string C, and runTest waits on the
 * ready lock until that is done. runTest then repeatedly takes a cell and direction from
 * Main.r.rotateSquare, rotates that cell, and calls connect to recount links between marked
 * left-edge and right-edge cells. The test ends at the first link or when the move budget runs
 * out, and score turns raw results into relative marks.
 */
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

public class Problem {

    /**
     * Grid width and height; zero makes generate draw a size from 10 to 100.
     */
    int W, H;
    /**
     * Edge markers: char i flags row i on the left edge and char H+i flags row i on the right
     * edge; only '1' lets that edge cell take part.
     */
    String C = "";

    // Flood-fills from the marked edge cells on each side and counts cells that reach the opposite side.
    // Bits: 1 up, 2 right, 4 down, 8 left.
    void connect() {
        // Tail indices of the two queues held in lefti/leftj and righti/rightj; a cell is marked
        // as it is enqueued, so it enters a queue at most once and W*H slots suffice.
        int nlefts = 0, nrights = 0;
        // Visited marks must be cleared, since connect runs again after every move.
        Arrays.fill(lefts,false);
        Arrays.fill(rights,false);
        for (int i=0; i<H; i++) {
            // A left-edge cell seeds the search only if it opens left (bit 8) and its row is
            // marked in C.
            if ((board[i*W]&8)>0 && C.charAt(i)=='1') {
                lefti[nlefts]=i; leftj[nlefts]=0; nlefts++;
                lefts[i*W]=true;
            }
        }
        // Breadth-first walk: k is the queue head, and the loop bound grows as neighbours are
        // appended.
        for (int k=0; k<nlefts; k++) {
            int i = lefti[k], j = leftj[k];
            // A step needs both cells to open toward each other, e.g. this cell's up bit 1 and the
            // upper cell's down bit 4.
            if (i>0 && (board[i*W+j]&1)>0 && (board[(i-1)*W+j]&4)>0 && lefts[(i-1)*W+j]==false) {
                lefts[(i-1)*W+j] = true;
                lefti[nlefts]=i-1; leftj[nlefts]=j; nlefts++;
            }
            if (j<W-1 && (board[i*W+j]&2)>0 && (board[i*W+j+1]&8)>0 && lefts[i*W+j+1]==false) {
                lefts[i*W+j+1] = true;
                lefti[nlefts]=i; leftj[nlefts]=j+1; nlefts++;
            }
            if (i<H-1 && (board[i*W+j]&4)>0 && (board[(i+1)*W+j]&1)>0 && lefts[(i+1)*W+j]==false) {
                lefts[(i+1)*W+j] = true;
                lefti[nlefts]=i+1; leftj[nlefts]=j; nlefts++;
            }
            if (j>0 && (board[i*W+j]&8)>0 && (board[i*W+j-1]&2)>0 && lefts[i*W+j-1]==false) {
                lefts[i*W+j-1] = true;
                lefti[nlefts]=i; leftj[nlefts]=j-1; nlefts++;
            }
        }
        nleft = 0;
        nright = 0;
        // nright counts marked right-edge cells that open right and were reached from the left
        // side.
        for (int i=0; i<H; i++) {
            if ((board[i*W+W-1]&2)>0 && C.charAt(H+i)=='1' && lefts[i*W+W-1]) {
                nright++;
            }
        }

        // Same search again, seeded from the marked right-edge cells that open right.
        for (int i=0; i<H; i++) {
            if ((board[i*W+W-1]&2)>0 && C.charAt(H+i)=='1') {
                righti[nrights]=i; rightj[nrights]=W-1; nrights++;
                rights[i*W+W-1]=true;
            }
        }
        for (int k=0; k<nrights; k++) {
            int i = righti[k], j = rightj[k];
            if (i>0 && (board[i*W+j]&1)>0 && (board[(i-1)*W+j]&4)>0 && rights[(i-1)*W+j]==false) {
                rights[(i-1)*W+j] = true;
                righti[nrights]=i-1; rightj[nrights]=j; nrights++;
            }
            if (j<W-1 && (board[i*W+j]&2)>0 && (board[i*W+j+1]&8)>0 && rights[i*W+j+1]==false) {
                rights[i*W+j+1] = true;
                righti[nrights]=i; rightj[nrights]=j+1; nrights++;
            }
            if (i<H-1 && (board[i*W+j]&4)>0 && (board[(i+1)*W+j]&1)>0 && rights[(i+1)*W+j]==false) {
                rights[(i+1)*W+j] = true;
                righti[nrights]=i+1; rightj[nrights]=j; nrights++;
            }
            if (j>0 && (board[i*W+j]&8)>0 && (board[i*W+j-1]&2)>0 && rights[i*W+j-1]==false) {
                rights[i*W+j-1] = true;
                righti[nrights]=i; rightj[nrights]=j-1; nrights++;
            }
        }
        // nleft counts marked left-edge cells reached from the right; the two counts come from
        // separate searches over the same board.
        for (int i=0; i<H; i++) {
            if ((board[i*W]&8)>0 && C.charAt(i)=='1' && rights[i*W]) {
                nleft++;
            }
        }
    }

    /**
     * Seeded in generate, which takes its draws in a fixed order: W, H, C, then the board.
     */
    SecureRandom r;
    /**
     * Generation runs on its own thread; runTest blocks on ready until it finishes.
     */
    void init(long seed) {
        new Thread() {
            public void run() {
                generate(seed);
            }
        }.start();
    }
    private void generate(long seed) {
        synchronized(ready) {
            try {
                r = SecureRandom.getInstance("SHA1PRNG");
                r.setSeed(seed);
                if (W==0) {
                    W = 10+r.nextInt(91);
                    // Seed 1 always gives a 10 by 10 board.
                    if (seed==1) W = 10;
                } else {
                    // A size already set is kept, but the draw is still made so the later draws
                    // keep their order.
                    r.nextInt(91);
                }
                if (H==0) {
                    H = 10+r.nextInt(91);
                    if (seed==1) H = 10;
                } else {
                    r.nextInt(91);
                }
                // A C that already has 2*H chars is kept; otherwise one '0' or '1' is drawn per
                // edge row, and the else branch burns the same number of draws.
                if (C.length()!=2*H) {
                    char c[] = new char[2*H];
                    for (int i=0; i<2*H; i++) {
                        c[i] = (r.nextInt(2)+"").charAt(0);
                    }
                    C = new String(c);
                } else {
                    for (int i=0; i<2*H; i++) {
                        r.nextInt(2);
                    }
                }
                // Each search array is sized W*H, enough since each cell is enqueued at most once
                // per search.
                board = new int[W*H];
                lefts = new boolean[W*H];
                rights = new boolean[W*H];
                lefti = new int[W*H]; leftj = new int[W*H];
                righti = new int[W*H]; rightj = new int[W*H];
                // Regenerate until no side is connected at the start
                do {
                    for (int i=0; i<W*H; i++) {
                        // Shape kinds: 0 opens all four sides (15), 1 three sides, 2 a straight (5
                        // up-down or 10 right-left), 3 a corner, 4 an empty cell.
                        int shape = r.nextInt(5);
                        if (shape==0) {
                            board[i] = 15;
                        } else if (shape==1) {
                            board[i] = (15^(1<<r.nextInt(4)));
                        } else if (shape==2) {
                            board[i] = (5<<r.nextInt(2));
                        } else if (shape==3) {
                            // 3<<k gives 3, 6, 12 or 24; 24 is outside 4 bits and becomes 9
                            // (up+left), so all four corners can occur.
                            board[i] = (3<<r.nextInt(4));
                            if (board[i]>15) board[i] = 9;
                        } else {
                            board[i] = 0;
                        }
                    }
                    // A board is accepted only when connect finds no link already present, so
                    // every test starts at zero.
                    connect();
                } while (nleft+nright>0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set and notified even after an exception, so a waiting runTest is released.
            togo = true;
            ready.notify();
        }
    }

    int nmoves;
    int nright;
    int nleft;
    /**
     * Row-major cells at index i*W+j, each holding its four opening bits.
     */
    int[] board;
    boolean[] lefts, rights;
    int []lefti, leftj, righti, rightj;

    public double runTest() {
        synchronized(ready) {
            // togo prevents waiting after generate has already notified.
            if (!togo) {
                try {
                    ready.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int x[];
            nmoves = 0;
            try {
                Main.r.init(W, H, C);
            } catch (StoppedException e) {
                Main.addFatalError("Stopped");
                return 0;
            } catch (IOException e) {
                Main.addFatalError("An IOException occurred");
                return 0;
            }
            // One move per pass; the returned array must hold row, column, and 1 or -1.
            for (;;) {
                try {
                    x = Main.r.rotateSquare(board);
                } catch (StoppedException e) {
                    Main.addFatalError("Stopped");
                    return 0;
                } catch (IOException e) {
                    Main.addFatalError("An IOException occurred");
                    return 0;
                } catch (InterruptedException e) {
                    Main.addFatalError("Stopped");
                    return 0;
                }
                if (x.length!=3||x[0]<0||x[0]>=H||x[1]<0||x[1]>=W||(x[2]!=1&&x[2]!=-1)) {
                    Main.addFatalError("Invalid return.");
                    return 0.0;
                }
                // Rotate the 4-bit cell one step in the requested direction
                int cell = board[x[0]*W+x[1]];
                // Direction 1 moves each bit one step up, right, down, left, e.g. 3 (up+right)
                // becomes 6 (right+down) and 8 wraps to 1; -1 is the inverse, turning 6 back to 3.
                if (x[2]==1) {
                    board[x[0]*W+x[1]] = ((cell&7)<<1)|((cell>>3));
                } else {
                    board[x[0]*W+x[1]] = (cell>>1)|((cell&1)<<3);
                }
                nmoves++;
                connect();
                if (!Main.novis) Main.d.repaintSim();
                // Stops at the first link or after 2*W*H moves (200 on a 10 by 10 board); nmoves
                // is at least 1 here, so linking 2 cells in 50 moves scores 0.04 and running out
                // with none scores 0.
                if (nleft+nright!=0 || nmoves>=2*W*H) {
                    Main.addFatalError("Connected "+(nleft+nright)+".");
                    Main.addFatalError("Finished in "+nmoves+" moves.");
                    return (nleft+nright)/(double)(nmoves);
                }
            }
        }
    }

    public String checkData(String data) {        
        return "";
    }

    /**
     * r[j][i] is result j on test i; each result is divided by that test's best, so 0.04 and 0.02
     * add 1.0 and 0.5, and a test where every result is 0 adds nothing. r[0] must exist.
     */
    public double[] score(double[][] r) {
        double s[] = new double[r.length];
        for (int i=0; i<r[0].length; i++) {
            double max = 0;
            for (int j=0; j<r.length; j++) {
                if (r[j][i]>max) max = r[j][i];
            }
            if (max==0) continue;
            for (int j=0; j<r.length; j++) {
                s[j] += r[j][i]/max;
            }
        }
        return s;
    }

    /**
     * Lock shared by generate and runTest; togo says the board is ready.
     */
    Object ready = new Object();
    boolean togo;
    boolean makeall;
    Errors err;
    long seed=1;
    /**
     * Clears togo before a new board is built; reset zeroes W and H so new sizes are drawn, while
     * a C that fits is kept. makeall is true only when not resetting and a generator already
     * exists.
     */
    void generate(boolean reset, long s) {
        togo = false;
        synchronized (Main.step) {
            makeall = !reset&&r!=null;
            if (reset) {
                W = H = 0;
            }
            seed = s;
            init(seed);
        }
    }

}
