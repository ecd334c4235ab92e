import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Runs one test of the Problem on its own thread against the player program, or against clicks on
 * the Display in manual mode. Pause, step and the wait between moves are held on Main.step.
 */
public class Runner {
    Problem p;
    Display d;
    Thread thread;
    volatile Process proc;
    BufferedReader in;
    BufferedWriter out;
    boolean manual;
    volatile boolean stopped;
    boolean paused;
    int steps;
    int pause = 0;

    public Runner(Problem p, Display d) {
        this.p = p;
        this.d = d;
    }

    /**
     * Stops any run and starts a new one; with go false it is held until a step or a pause.
     */
    void start(boolean go, boolean manual) {
        stop();
        synchronized (Main.step) {
            stopped = false;
            paused = !go;
            steps = 0;
        }
        this.manual = manual;
        thread = new Thread() {
            public void run() {
                double score = p.runTest();
                if (!stopped) {
                    Main.addFatalError("Score = " + score);
                }
                if (proc != null) {
                    proc.destroy();
                }
            }
        };
        thread.start();
    }

    /**
     * Ends the current run at once, wherever it waits, and returns once its thread has ended.
     */
    void stop() {
        Thread t;
        synchronized (Main.step) {
            t = thread;
            stopped = true;
            Main.step.notifyAll();
        }
        if (d != null) {
            synchronized (d.click) {
                d.click.notifyAll();
            }
        }
        if (proc != null) {
            proc.destroy();
        }
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    void pause() {
        synchronized (Main.step) {
            paused = !paused;
            Main.step.notifyAll();
        }
    }

    /**
     * Lets one more move of the current run through and keeps it held; false when no run is going.
     */
    boolean step() {
        synchronized (Main.step) {
            if (thread == null || !thread.isAlive()) {
                return false;
            }
            paused = true;
            steps++;
            Main.step.notifyAll();
            return true;
        }
    }

    void setPause(int ms) {
        pause = ms;
    }

    void init(int W, int H, String C) throws StoppedException, IOException {
        proc = null;
        if (manual) {
            synchronized (d.click) {
                d.ret = null;
            }
            return;
        }
        try {
            proc = Runtime.getRuntime().exec(Main.getProcess());
        } catch (RuntimeException e) {
            // a blank command is a program that cannot be started
            throw new IOException(e);
        }
        if (stopped) {
            proc.destroy();
            throw new StoppedException();
        }
        in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        out = new BufferedWriter(new OutputStreamWriter(proc.getOutputStream()));
        final BufferedReader err = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
        Thread errors = new Thread() {
            public void run() {
                try {
                    for (String s; (s = err.readLine()) != null;) {
                        Main.addMessage(s + "\n");
                    }
                } catch (IOException e) {
                    // the program has ended
                }
            }
        };
        errors.setDaemon(true);
        errors.start();
        send(W + "\n" + H + "\n" + C + "\n");
    }

    int[] rotateSquare(int[] board) throws StoppedException, IOException, InterruptedException {
        synchronized (Main.step) {
            long end = System.currentTimeMillis() + pause;
            for (long left; !stopped && (left = end - System.currentTimeMillis()) > 0;) {
                Main.step.wait(left);
            }
            while (!stopped && paused && steps == 0) {
                Main.step.wait();
            }
            if (stopped) {
                throw new StoppedException();
            }
            if (steps > 0) {
                steps--;
            }
        }
        if (manual) {
            synchronized (d.click) {
                while (!stopped && d.ret == null) {
                    d.click.wait();
                }
                if (stopped) {
                    throw new StoppedException();
                }
                int[] x = d.ret;
                d.ret = null;
                return x;
            }
        }
        StringBuilder sb = new StringBuilder().append(board.length).append('\n');
        for (int v : board) {
            sb.append(v).append('\n');
        }
        send(sb.toString());
        try {
            // a negative count is an answer of no numbers, which Problem reports as invalid
            int[] x = new int[Math.max(0, readInt())];
            for (int i = 0; i < x.length; i++) {
                x[i] = readInt();
            }
            return x;
        } catch (IOException e) {
            if (stopped) {
                throw new StoppedException();
            }
            throw e;
        }
    }

    private void send(String s) throws StoppedException, IOException {
        try {
            out.write(s);
            out.flush();
        } catch (IOException e) {
            if (stopped) {
                throw new StoppedException();
            }
            throw e;
        }
    }

    private int readInt() throws IOException {
        String s = in.readLine();
        if (s == null) {
            throw new IOException("The player's output ended early");
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new IOException(e);
        }
    }
}
