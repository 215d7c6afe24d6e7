/*
 * Moves an entity toward a list of waypoints one update at a time and pauses between walking
 * cycles. setPath installs a flat array of x, y pairs. Each call to update steps posX and posY by
 * moveSpeed toward the current waypoint, snapping when within 1, and moves on to the next pair on
 * arrival. The path is dropped after its last waypoint. When step reaches the walker's random
 * cycleLength of 15 to 40, the walker pauses for 20 updates and then walks again.
 */
package unnamed;

import java.util.Random;

public final class PathWalker
{
    
    public int type;
    
    public int posX;
    
    public int posY;
    
    public int width;
    
    public int height;
    
    public int radius;
    
    public int state;
    
    public int direction;
    
    public int lane;
    
    public int moveSpeed;
    
    public int counter;
    
    public boolean active;
    
    public boolean paused;
    
    public int pauseTimer;
    
    public int cycleLength;
    
    public int rangeX;
    
    public int rangeY;
    
    public int rangeZ;
    
    public int[] path;
    
    public int[] pathBuffer;
    
    public int pathLength;
    
    public int step;
    
    public int pathIndexX;
    
    public int pathIndexY;
    
    public int health;
    
    public int frame;
    
    public int actionTimer;
    
    public int spriteId;
    
    public int animTick;
    
    public int burst;
    
    private static Random random;
    
    public PathWalker( int type, int posX, int posY, int lane )
    {
        
        this.moveSpeed = 1;
        counter = 0;
        
        active = true;
        paused = false;
        pauseTimer = 0;
        cycleLength = 0;
        path = null;
        pathBuffer = null;
        pathLength = 0;
        step = 0;
        pathIndexX = 0;
        pathIndexY = 1;
        
        // One generator, seeded from the clock once, serves every walker, so walkers created in the
        // same millisecond still draw different numbers.
        if ( random == null ) random = new Random( System.currentTimeMillis() );
        
        this.type = type;
        this.posX = posX;
        this.posY = posY;
        this.lane = lane;
        
        // Each walker draws its own cycle length, so walkers created together still pause at
        // different times.
        this.cycleLength = randomInRange( 15, 40 );
    }
    
    public final int getTop()
    {   
        // height >> 1 halves by truncation (9 gives 4), so posY is the centre.
        return posY - ( height >> 1 );
        
    }
    
    public final void setPath( int[] path )
    {   
        this.path = path;
        // path holds x, y pairs, so pathLength counts waypoints, walked from the first pair.
        pathLength = this.path.length >> 1;
        step = 0;
        pathIndexX = 0;
        pathIndexY = 1;
        
    }
    
    /**
     * duration must be positive: with 0, update decrements pauseTimer to -1, it never equals 0,
     * and the walker stays paused.
     */
    public final void pause( int duration )
    {   
        paused = true;
        pauseTimer = duration;
        
    }
    
    public final void update()
    {   
        if( paused )
        {
            
            pauseTimer--;
            if (pauseTimer == 0) paused = false;
            
        }
        else
        {
            
            // after a full walking cycle, pause for 20 updates
            if ( step == cycleLength )
            {
                // The return means the tick that starts a pause does not move the walker, and step
                // restarts so the next cycle counts from 0.
                pause( 20 );
                step = 0;
                
                return;
            }
            else 
            {   
                if ( path != null )
                {
                    // step counts only ticks with a path, so time spent paused or without a path
                    // does not bring the next pause closer.
                    step++;
                    
                    if ( posX > path[ pathIndexX ] ) posX -= moveSpeed;
                    else if ( posX < path[ pathIndexX ] ) posX += moveSpeed;
                    // Snapping stops a moveSpeed above 1 from overshooting. With moveSpeed 2, posX
                    // 10 heading for 11 first becomes 12 and is then snapped to 11, so it does not
                    // oscillate. The axes move independently, so a diagonal leg advances on both
                    // at once.
                    if ( Math.abs( posX - path[ pathIndexX ] ) < 2 ) posX = path[ pathIndexX ];
                    if ( posY > path[ pathIndexY ] ) posY -= moveSpeed;
                    else if ( posY < path[ pathIndexY ] ) posY += moveSpeed;
                    if ( Math.abs( posY - path[ pathIndexY ] ) < 2 ) posY = path[ pathIndexY ];
                    // If the current entity reached the current path, proceed to next path...
                    if ( ( posX == path[ pathIndexX ] ) && ( posY == path[ pathIndexY ] ) )
                    {   
                        pathIndexX += 2;
                        pathIndexY += 2;
                        // pathLength counts the waypoints left, and clearing the path at 0 keeps
                        // pathIndexX from running past the array.
                        pathLength--;
                        
                        if ( pathLength <= 0 ) clearPath();
                        
                    }
                    
                }
                
            }
            
        }
        
    }
    
    /**
     * Resetting the indices lets a later setPath start from the first pair.
     */
    public final void clearPath()
    {   
        path = null;
        pathLength = 0;
        pathIndexX = 0;
        pathIndexY = 1;
    }
    
    private int randomInRange( int min, int max )
    {   
        // For a draw of 100 with min 15 and max 40: 100 % 26 = 22, plus 15 gives 37; results span
        // 15 to 40 inclusive.
        return Math.abs( random.nextInt() ) % ( max - ( min - 1 ) ) + min;
        
    }
    
}
