/*
 * Drives Runner end to end against a real player process, a shell script or manual clicks, and
 * checks what lands in the Messages panel. setUp wires a fresh Problem, Errors, Display and Runner
 * into Main's static fields and waits for the board. Because the run and the player work on their
 * own threads, each test polls nmoves or joins the run thread with a time limit.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RunnerTest {
    static final String PLAYER = "java stubs/RandomPlayer.java";

    /**
     * Joins the parts as Main does for the windows, on a 10x10 board with no terminals, so a run
     * lasts its full 200 moves.
     */
    static Runner setUp(String process) throws InterruptedException {
        Main.novis = false;
        Main.p = new Problem();
        Main.e = new Errors();
        Main.p.err = Main.e;
        Main.d = new Display(Main.p);
        Main.r = new Runner(Main.p, Main.d);
        Main.setProcess(process);
        Main.p.W = Main.p.H = 10;
        Main.p.C = "00000000000000000000";
        Main.p.generate(false, 7);
        ProblemTest.awaitBoard(Main.p);
        return Main.r;
    }

    static String runAgainst(String script) throws Exception {
        Path player = Files.createTempFile("player", ".sh");
        Files.writeString(player, script);
        // The script is run by sh, and the join waits up to 20 seconds before returning whatever
        // Messages holds.
        Runner r = setUp("sh " + player);
        r.start(true, false);
        r.thread.join(20000);
        return Main.e.text.getText();
    }

    static void awaitMoves(int n) throws InterruptedException {
        // Polls every 50 ms for up to 400 tries, about 20 seconds, then asserts the count is
        // exactly n, so a run that overshoots also fails.
        for (int i = 0; i < 400 && Main.p.nmoves < n; i++) {
            Thread.sleep(50);
        }
        assertEquals(n, Main.p.nmoves);
    }

    @Test
    void novisRunPrintsTheResultAndScore() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Main.main(new String[] { "-novis", "-seed", "3", "-W", "10", "-H", "10", "-exec", PLAYER });
            Main.r.thread.join(60000);
        } finally {
            System.setOut(out);
        }
        String s = buf.toString();
        assertTrue(s.contains("Connected "), s);
        assertTrue(s.contains("Finished in "), s);
        assertTrue(s.matches("(?s).*Score = [0-9.E-]+\n"), s);
        // The run thread destroys the player after it reports the score, so waitFor should find
        // that the player has ended.
        assertTrue(Main.r.proc.waitFor(10, TimeUnit.SECONDS));
    }

    @Test
    void aBlankCommandEndsTheRunAsAnIOException() throws Exception {
        Runner r = setUp(" ");
        r.start(true, false);
        r.thread.join(20000);
        // Runtime.exec rejects a blank command with an IllegalArgumentException, which Runner.init
        // wraps as an IOException.
        assertEquals("An IOException occurred\nScore = 0.0\n", Main.e.text.getText());
    }

    @Test
    void stepLetsOneMoveThroughAtATime() throws Exception {
        Runner r = setUp(PLAYER);
        // No run thread exists yet, so step reports that no run is going.
        assertFalse(r.step());
        r.start(false, false);
        assertTrue(r.step());
        awaitMoves(1);
        // The run is held again after its one step, so waiting longer must not add a move.
        Thread.sleep(300);
        assertEquals(1, Main.p.nmoves);
        r.step();
        awaitMoves(2);
        r.stop();
    }

    @Test
    void pauseHoldsTheRunUntilPressedAgain() throws Exception {
        Runner r = setUp(PLAYER);
        // A 20 ms wait between moves keeps the run slow enough for pause to catch it partway
        // through.
        r.setPause(20);
        r.start(true, false);
        for (int i = 0; i < 400 && Main.p.nmoves == 0; i++) {
            Thread.sleep(50);
        }
        r.pause();
        // A move already past the wait may still finish, so the held count is read only after a
        // short delay.
        Thread.sleep(100);
        int held = Main.p.nmoves;
        Thread.sleep(300);
        assertEquals(held, Main.p.nmoves);
        r.setPause(0);
        r.pause();
        r.thread.join(20000);
        // With no terminals on the board, the run plays all 200 moves and scores 0.
        assertEquals(200, Main.p.nmoves);
        assertTrue(Main.e.text.getText().endsWith("Score = 0.0\n"));
    }

    @Test
    void stopEndsAHeldRunAndThePlayer() throws Exception {
        Runner r = setUp(PLAYER);
        r.start(false, false);
        r.step();
        awaitMoves(1);
        r.stop();
        // stop joins the run thread, so the thread has ended when stop returns, and the stopped
        // flag keeps the score out of Messages.
        assertFalse(r.thread.isAlive());
        assertTrue(r.proc.waitFor(10, TimeUnit.SECONDS));
        String s = Main.e.text.getText();
        assertTrue(s.contains("Stopped\n") && !s.contains("Score"), s);
    }

    @Test
    void aClickOnTheBoardIsAManualMove() throws Exception {
        // In manual mode init returns before any command is started, so this string is never run.
        Runner r = setUp("no program is started");
        int before = Main.p.board[2 * 10 + 3];
        r.start(true, true);
        // a click made before the run waits for it is not a move
        for (int i = 0; i < 400 && r.thread.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(50);
        }
        // with the unpainted SCALE 10 and OFF 20, cells are 20 pixels and the board starts at x 20
        Main.d.dispatchEvent(new MouseEvent(Main.d, MouseEvent.MOUSE_CLICKED, 0, 0, 500, 25, 1, false,
                MouseEvent.BUTTON1));
        // The click at x 500 lies past the ten 20-pixel columns, while this one at (85, 65) lands
        // in column 3, row 2, which is cell 2*10+3.
        Main.d.dispatchEvent(new MouseEvent(Main.d, MouseEvent.MOUSE_CLICKED, 0, 0, 85, 65, 1, false,
                MouseEvent.BUTTON1));
        awaitMoves(1);
        // The expected value rotates the four low bits left by one: for example, 6 becomes 12 and
        // 9 becomes 3.
        assertEquals(((before & 7) << 1) | (before >> 3), Main.p.board[2 * 10 + 3]);
        r.stop();
        assertEquals("Stopped\n", Main.e.text.getText());
    }
}
