/*
 * Moves an entity through waypoints and pauses it periodically. Each call to step either counts
 * down a wait or moves y and top toward the current waypoint pair by speed. A mover pauses 20
 * ticks after maxSteps moves, where maxSteps is picked at random in 15..40 at construction. One
 * static Random, seeded from the clock by the first constructor call, serves every instance.
 */
package unnamed;

import java.util.Random;

public final class PathMover {
    public int x, y;
    public int top;

    public int width, height; //size of the entity in the current frame

    public int spriteFrame, spriteRow, spriteCol; //descriptor of the frame as a cell in the sprite

    public int speedLevel;

    public int speed = 2; //distance moved per step

    public int counter = 0;

    public boolean active = true;

    public boolean waiting = false;

    public int waitTicks = 0;

    public int maxSteps = 0;

    public int tag, flags, marker;

    /**
     * Holds pairs: even entries are targets for y and odd entries are targets for top.
     */
    public int[] path = null;

    public int[] path2 = null;

    public int pathLength = 0;

    public int stepCount = 0;

    public int pathIndexX  = 0;

    public int pathIndexY  = 1;

    private static Random random;

    public PathMover(int x, int y, int top, int speedLevel) {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        this.x = x;
        this.y = y;
        this.top = top;
        this.speedLevel = speedLevel;
        maxSteps = randomInRange(15, 40);
    }

    public final int getBottom() {
        // Example: top 100 and height 30 give 85.
        return top - (height >> 1);
    }

    public final void setPath(int[] path) {
        this.path = path;
        // Counts pairs, so a trailing unpaired entry is ignored; for example, length 5 gives 2.
        pathLength = this.path.length >> 1;
        stepCount = 0;
        pathIndexX = 0;
        pathIndexY = 1;
    }

    public final void waitFor(int ticks) {
        waiting = true;
        waitTicks = ticks;
    }

    public final void step() {
        if (waiting) {
            waitTicks--;
            if (waitTicks == 0) {
                waiting = false;
            }
        }
        else {
            // The check comes before moving, so exactly maxSteps moves happen before each 20-tick
            // pause, and the count then restarts.
            if (stepCount == maxSteps) {
                waitFor(20);
                stepCount = 0;
                return;
            }

            if (path != null) {
                ++stepCount;
                if (y > path[pathIndexX]) {
                    y -= speed;
                }
                else if (y < path[pathIndexX]) {
                    y += speed;
                }
                // The snap stops an odd remaining distance from bouncing past the target. Example
                // with speed 2, y 5 and target 0: 5 becomes 3, then 1, and 1 is within range, so y
                // snaps to 0.
                if (Math.abs(y - path[pathIndexX]) < 2) {
                    y = path[pathIndexX];
                }

                if (top > path[pathIndexY]) {
                    top -= speed;
                }
                else if (top < path[pathIndexY]) {
                    top += speed;
                }
                if (Math.abs(top - path[pathIndexY]) < 2) {
                    top = path[pathIndexY];
                }

                // Advances only when both coordinates match, so an axis that arrives first holds
                // still.
                if (y == path[pathIndexX] && top == path[pathIndexY]) {
                    pathIndexX += 2;
                    pathIndexY += 2;
                    // stepCount is not reset here, so the pause count carries over between paths.
                    if (--pathLength <= 0) {
                        clearPath();
                    }
                }
            }
        }
    }

    public final void clearPath() {
        path = null;
        pathLength = 0;
        pathIndexX = 0;
        pathIndexY = 1;
    }

    /**
     * Returns a random number between min and max, inclusive.
     *
     * @param min the lowest value to return
     * @param max the highest value to return
     * @return a random integer within the specified range
     */
    private int randomInRange(final int min, final int max) {
        // Example: 15..40 gives a modulus of 26, and adding 15 yields 15 to 40.
        return java.lang.Math.abs(random.nextInt()) % (max - (min - 1)) + min;
    }
}
