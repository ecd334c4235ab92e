/*
 * Stand-in player, not a solver: a small program to try the tester with. It reads W, H and C, then
 * answers every board it is sent with one move computed from that board: a random non-empty cell,
 * turned by 1 or -1. Start it as: java stubs/RandomPlayer.java
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomPlayer {
    public static void main(String[] args) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int W = Integer.parseInt(in.readLine().trim());
        int H = Integer.parseInt(in.readLine().trim());
        in.readLine();
        System.err.println("RandomPlayer on a " + W + "x" + H + " board");
        Random random = new Random();
        for (String line; (line = in.readLine()) != null;) {
            int n = Integer.parseInt(line.trim());
            List<Integer> cells = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                if (Integer.parseInt(in.readLine().trim()) != 0) {
                    cells.add(i);
                }
            }
            int k = cells.isEmpty() ? 0 : cells.get(random.nextInt(cells.size()));
            System.out.print("3\n" + k / W + "\n" + k % W + "\n" + (random.nextBoolean() ? 1 : -1) + "\n");
            System.out.flush();
        }
    }
}
