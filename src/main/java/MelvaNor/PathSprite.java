/*
 * A map sprite moves back and forth along a waypoint path, can ride on a boat sprite, and draws an
 * animated frame clipped out of one shared strip image. Per-state tables give each state's offset
 * into the strip, its frame width and its animation frame count. A state is the sprite kind minus
 * one, and a negative state marks the slot as free. init or load fills the sprite, setSpeed must
 * run before moveAlongPath so that pathIndex and the velocity are set, and save and load use the
 * same field order.
 */
package MelvaNor;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PathSprite
{
public static Image image;
    /**
     * Indexed by state, this is the negative x position of that state's first frame in the strip;
     * later frames follow 16 pixels apart, through the xoff that draw passes.
     */
    private static int[] frameOffsets = {0, -16, -48, -96, -144};
    private static int[] frameWidths = {16, 32, 16, 16, 16};
    private static int[] frameCounts = {1, 1, 3, 3, 1};

    /**
     * Direction of travel along the path, flipped at either end.
     */
    private boolean forward = true;
    public int dx, dy, x, y;
    public int pathIndex;
    /**
     * For a rider this is the boat it is on, and for a boat it is its rider; both sides point at
     * each other.
     */
    public PathSprite linked;

    private int frame;
    private int tick;

    public int state;
    public int type;
    public String[] names;
    public int[] path;

    {
        linked = null;
        frame = 0;
        tick = 0;
        path = null;
        pathIndex = 0;
    }

    int halfWidth() { return frameWidths[state] / 2; }
    boolean isDone() { return state + 1 == TileMap.SPRITE_EVENT && path[0] == 100; }
    boolean isTerminal() { return state + 1 == TileMap.SPRITE_ROCK || isDone(); }

    /**
     * Steps by the given amount and returns true only when the sprite boards a boat or ends on a
     * blocked tile. While already linked, landing on a boat returns false; stepping onto anything
     * else while linked releases the link.
     */
    boolean advance(int stepX, int stepY, TileMap tileMap)
    {
        x += stepX;
        y += stepY;
        PathSprite occupant = tileMap.findSpriteAt(x, y);

        if (occupant != null && occupant.state + 1 == TileMap.SPRITE_BOAT) {
            if (linked == null) {
                x = occupant.x + tileMap.getTileSize();
                y = occupant.y;
                occupant.linked = this;
                linked = occupant;
                return true;
            }
        } else if (linked != null) {
            tileMap.releaseSprite(this);
            linked = null;
            return false;
        }

        if (occupant != null) return false;

        if (tileMap.isBlockedTile(x, y)) {
            // mark as finished and snap to the centre of the blocking tile
            state = 4;
            path[0] = 100;
            int tile = tileMap.getTileSize();
            // For example, with a tile size of 16, x = 37 gives 37 / 16 * 16 + 8 = 40.
            x = x / tile * tile + tile / 2;
            y = y / tile * tile + tile / 2;
            return true;
        }
        return false;
    }

    void setVelocity(int deltaX, int deltaY)
    {
        // Each call covers a quarter of a segment, so a one-tile move with a tile size of 16 gives
        // 4 pixels per call; integer division truncates small deltas to zero.
        dx = deltaX / 4;
        dy = deltaY / 4;
    }

    void setSpeed(int tileSize)
    {
        // Going forward heads from waypoint 0 to waypoint 1; going backward heads from the last
        // waypoint to the one before it, so the path needs at least two waypoints.
        if(forward){
            pathIndex = 2;
            setVelocity((path[pathIndex] - path[0]) * tileSize, (path[pathIndex + 1] - path[1]) * tileSize);
        } else {
            pathIndex = path.length - 4;
            setVelocity((path[pathIndex] - path[pathIndex + 2]) * tileSize, (path[pathIndex + 1] - path[pathIndex + 3]) * tileSize);
        }
    }

    boolean moveAlongPath(int tileSize)
    {
        // The target is the centre of the waypoint's cell.
        int nx = path[pathIndex] * tileSize + tileSize / 2;
        int ny = path[pathIndex + 1] * tileSize + tileSize / 2;
        boolean reachedWaypoint = false;
        x += dx;
        y += dy;
        if (linked != null) {
            linked.x = x + tileSize;
            linked.y = y;
        }
        // A waypoint counts as reached once either moving axis passes its target; any overshoot is
        // kept.
        if(dx != 0) {
            if(dx > 0) {
                if(x >= nx) reachedWaypoint = true;
            } else {
                if(x <= nx) reachedWaypoint = true;
            }
        }
        if(dy != 0) {
            if(dy > 0) {
                if(y >= ny) reachedWaypoint = true;
            } else {
                if(y <= ny) reachedWaypoint = true;
            }
        }
        if (reachedWaypoint) {
            // At either end only the direction flips; the velocity is left unchanged here, and
            // setSpeed derives it for the new direction.
            if (pathIndex == 0 || pathIndex == path.length - 2) {
                forward = !forward;
                return true;
            }
            int pdx = 0;
            int pdy = 0;
            if (forward) {
                // For example, path {1,1,3,1,3,2} going forward from index 2 moves to 4, giving
                // pdx 0 and pdy 1, so with a tile size of 16 dy becomes 4.
                pathIndex += 2;
                pdx = path[pathIndex] - path[pathIndex - 2];
                pdy = path[pathIndex + 1] - path[pathIndex - 1];
            } else {
                pathIndex -= 2;
                pdx = path[pathIndex] - path[pathIndex + 2];
                pdy = path[pathIndex + 1] - path[pathIndex + 3];
            }
            setVelocity(pdx * tileSize, pdy * tileSize);
        }
        return false;
    }

    /**
     * Matches only for a boat: the point must be in the boat's tile row and in its column or the
     * next one.
     */
    boolean isOnCell(int xs, int ys, int tileSize)
    {
        if (state + 1 != TileMap.SPRITE_BOAT) return false;

        int tx = x / tileSize;
        int ty = y / tileSize;
        int tx1 = xs / tileSize;
        int ty1 = ys / tileSize;
        return ty1 == ty && tx1 >= tx && tx1 <= tx + 1;
    }

    /**
     * The bounds test is strict, and the cap of 12 moves only the left edge; a 32-wide frame
     * covers x-12 to x+20.
     */
    boolean containsPoint(int xs, int ys)
    {
        if(state < 0 || state >= frameWidths.length) return false;

        int halfWidth = frameWidths[state] / 2;
        int imgHeight = image.getHeight();

        if (halfWidth > 12) halfWidth = 12;
        int rectX = x - halfWidth;
        int rectY = y - imgHeight / 2;
        int rectXMax = rectX + frameWidths[state];
        int rectYMax = rectY + imgHeight;

        return xs > rectX && xs < rectXMax && ys > rectY && ys < rectYMax;
    }

    void reset()
    {
        state = -1;
        path = null;
        linked = null;
    }

    boolean isInactive() { return state < 0; }

    /**
     * A negative state ends the record. Type is 1-based, since it indexes the name table as type -
     * 1.
     */
    void load(DataInputStream inputstream, String nameTable[][])
        throws Exception
    {
        state = inputstream.readInt();
        if(state < 0) return;

        type = inputstream.readInt();
        x = inputstream.readInt();
        y = inputstream.readInt();
        names = nameTable[type - 1];
        path = new int[inputstream.readInt()];
        for(int i = 0; i < path.length; i++)
            path[i] = inputstream.readInt();

        forward = inputstream.readBoolean();
    }

    void save(DataOutputStream outputstream)
        throws Exception
    {
        outputstream.writeInt(state);
        // An inactive sprite writes only its state and is then reset.
        if(state < 0){
            reset();
            return;
        }
        outputstream.writeInt(type);
        outputstream.writeInt(x);
        outputstream.writeInt(y);
        outputstream.writeInt(path.length);
        for(int i = 0; i < path.length; i++)
            outputstream.writeInt(path[i]);

        outputstream.writeBoolean(forward);
    }

    /**
     * The path is copied only when there are waypoints; otherwise the earlier path is kept.
     */
    void init(int startX, int startY, int kind, int waypoints[], String spriteNames[], int spriteType)
    {
        tick = 0;
        frame = 0;
        type = spriteType;
        state = kind - 1;
        x = startX;
        y = startY;
        names = spriteNames;
        if(waypoints.length > 0)
        {
            path = new int[waypoints.length];
            for(int i = 0; i < path.length; i++)
                path[i] = waypoints[i];
        }
        forward = true;
    }

    /**
     * Clips to one frame's width so that only the selected part of the strip shows, then restores
     * the full-screen clip.
     */
    static int drawFrame(Graphics graphics, int x, int y, int state, int xoff)
    {
        int width = frameWidths[state];
        graphics.setClip(x, y, width, image.getHeight());
        graphics.drawImage(image, x + frameOffsets[state] - xoff, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        return width;
    }

    int getY()
    {
        return y;
    }

    /**
     * Multi-frame states step their frame on every third call; the method returns true only when
     * the frame changed and the sprite is on screen.
     */
    boolean updateFrame(int mapx, int mapy)
    {
        if(isInactive()) return false;

        if (frameCounts[state] <= 1) return false;

        if(tick < 2) {
            tick++;
            return false;
        }

        tick = 0;
        if (frame + 1 < frameCounts[state]) frame++;
        else frame = 0;
        return isVisible(mapx, mapy);
    }

    private boolean isVisible(int mapx, int mapy)
    {
        int w = frameWidths[state] / 2;
        int h = image.getHeight() / 2;
        if (x + mapx + w < 0 || y + mapy + h < 0) return false;
        if (x + mapx - w > GameCanvas.screenWidth || y + mapy - h > GameCanvas.screenHeight) return false;
        return true;
    }

    void draw(Graphics graphics, int mapx, int mapy)
    {
        if (isInactive()) return;

        if (!isVisible(mapx, mapy)) return;

        // Event sprites are drawn only once they are done.
        if (state + 1 == TileMap.SPRITE_EVENT && !isDone()) return;

        int halfWidth = frameWidths[state] / 2;

        if (halfWidth > 12) halfWidth = 12;
        drawFrame(graphics, x + mapx - halfWidth, y + mapy - image.getHeight() / 2, state, frame * 16);
    }
}
