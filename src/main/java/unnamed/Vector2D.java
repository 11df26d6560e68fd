package unnamed;

final class Vector2D {int x; // x component
    int y; // y component


    Vector2D(int x, int y) {this.x = x;
        this.y = y;
    }

    /**
     * Unit direction from (x1, y1) to (x2, y2) scaled by 256. For example, (0,0) to (3,4) gives
     * (154, 205). Equal points give (0, 0).
     */
    Vector2D(int x1, int y1, int x2, int y2) {x = x2 - x1;
        y = y2 - y1;
        int lengthSquared = x * x + y * y;
        boolean negativeX = x < 0;
        boolean negativeY = y < 0;
        // each component becomes its share of unit length, in steps of 1/256
        x = scaledRoot(lengthSquared, x * x);
        y = scaledRoot(lengthSquared, y * y);
        if (negativeX) {
            x = -x;
        }

        if (negativeY) {
            y = -y;
        }

    }

    /**
     * Returns the smallest step for which the sum of odd-spaced terms reaches part times 65536.
     * For total 25 and part 9 that step is 154.
     */
    private static int scaledRoot(int total, int part) {

        // part is scaled by 65536 so the result comes out in 1/256 units
        long sum = 0;
        long increment = 0;
        for (long step = 0, target = (long) part << 8 << 8; step <= 256L; ++step) {
            sum += increment + 1;
            increment += total << 1;
            if (sum >= target) {
                return (int) step;
            }
        }

        return 0;
    }
}
