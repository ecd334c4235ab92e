/*
 * Checks Problem by reading its fields directly: board generation from a seed and from parameters
 * set on Main, wire tracing in connect on a hand-built 2x2 board, column scoring, and, through
 * RunnerTest.runAgainst, how malformed player answers end a run. Each test that generates a board
 * waits on p.ready before reading it.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProblemTest {

    /**
     * Waits on p.ready until p.togo is set, so the assertions that follow read only a board that
     * generate has finished.
     */
    static void awaitBoard(Problem p) throws InterruptedException {
        synchronized (p.ready) {
            while (!p.togo) {
                p.ready.wait();
            }
        }
    }

    @Test
    void seedOneGivesAnUnconnectedTenByTenBoard() throws Exception {
        Problem p = new Problem();
        p.generate(false, 1);
        awaitBoard(p);
        assertEquals(10, p.W);
        assertEquals(10, p.H);
        assertTrue(p.C.matches("[01]{20}"), p.C);
        assertEquals(100, p.board.length);
        assertEquals(0, p.nleft + p.nright);
    }

    @Test
    void cSetAsAParameterIsTheOneTheBoardUses() throws Exception {
        Main.p = new Problem();
        Main.setParameter(1, "10");
        Main.setParameter(2, "10");
        Main.setParameter(3, "11111111110000000000");
        Main.p.generate(false, 1);
        awaitBoard(Main.p);
        assertEquals("11111111110000000000", Main.p.C);
    }

    @Test
    void connectCountsBothSidesAlongATurningPath() {
        // left terminal on row 1, right terminal on row 0; the wire goes up, then right
        Problem p = new Problem();
        p.W = 2;
        p.H = 2;
        p.C = "0110";
        p.board = new int[] { 6, 10, 9, 0 };
        p.lefts = new boolean[4];
        p.rights = new boolean[4];
        p.lefti = new int[4];
        p.leftj = new int[4];
        p.righti = new int[4];
        p.rightj = new int[4];
        p.connect();
        assertEquals(1, p.nleft);
        assertEquals(1, p.nright);
        assertArrayEquals(new boolean[] { true, true, true, false }, p.lefts);

        // Changing cell 1 to 5 is expected to cut the path, so after a fresh connect neither side
        // counts.
        p.board[1] = 5;
        p.connect();
        assertEquals(0, p.nleft + p.nright);
    }

    @Test
    void scoreNormalisesEachColumnAndSkipsAllZeroOnes() {
        // The expected sums match dividing each column by its largest entry: column 0 gives 1 and
        // 0.5, column 2 gives 0.5 and 1, and all-zero column 1 is skipped, so each row totals 1.5.
        double[] s = new Problem().score(new double[][] { { 1, 0, 2 }, { 0.5, 0, 4 } });
        assertArrayEquals(new double[] { 1.5, 1.5 }, s, 1e-9);
    }

    @Test
    void badAnswersFromThePlayerEndTheRun() throws Exception {
        // cat keeps each script reading the boards it is sent. The first script answers a count of
        // 2, the second a negative count, which Runner turns into an empty move, and the third
        // promises 3 numbers, gives one and exits, so readInt finds that the output has ended.
        assertEquals("Invalid return.\nScore = 0.0\n", RunnerTest.runAgainst("printf '2\\n0\\n0\\n'; cat > /dev/null"));
        assertEquals("Invalid return.\nScore = 0.0\n", RunnerTest.runAgainst("printf -- '-1\\n'; cat > /dev/null"));
        assertEquals("An IOException occurred\nScore = 0.0\n", RunnerTest.runAgainst("printf '3\\n0\\n'"));
    }
}
