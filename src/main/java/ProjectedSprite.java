/*
 * Positions a sprite-sheet entity on screen. project rotates the world offset from the camera by
 * yaw, then by pitch. For points with negative depth it sets screen position, scale and a
 * direction frame, then appends the entity to the caller's list. render draws that frame from the
 * sheet taken from SerializedRecord.records.
 */
import java.util.Vector;

public class ProjectedSprite extends Entity {
    SpriteSheet sprite;

    public void update() {}

    public void postUpdate() {}
    private float relX;
    private float relZ;
    private float viewZ;
    private float viewX;
    private float viewY;
    protected float scale;

    public ProjectedSprite(int spriteId, int type, float x, float y, int z) {
        super(type, x, y, z);
        sprite = (SpriteSheet)SerializedRecord.records[spriteId];
    }

    public final void init() {}

    public final void reset() {}

    // Transforms the position into view space and projects it onto the screen.
    public final void project(Vector entries, boolean flipped) {
        if (active) {
            relX = worldX - cameraX;
            float relY;
            relZ = worldZ - cameraZ;
            viewZ = -relX * yawSin + relZ * yawCos;
            depth = (relY = worldY - cameraY) * pitchSin + viewZ * pitchCos;
            // Only points with negative depth are projected and listed; the others keep their
            // previous screen values.
            if (depth < 0.0F) {
                viewX = relX * yawCos + relZ * yawSin + offsetX;
                viewY = relY * pitchCos - viewZ * pitchSin + offsetY;
                screenX = centerX - (focalLength * viewX) / depth;
                screenY = centerY + (focalLength * viewY) / depth;
                // Depth is negative here, so the negation gives a positive scale that grows as the
                // sprite nears the camera.
                scale = -((focalLength * 4.09091F) / depth);
                frame = (int)((heading + viewAngle + 360F - angleOf(relX, relZ) + 90F) / angleStep) % directionCount;
                if (entries != null)
                    entries.addElement(this);
            }
        }
    }

    public void render() {
        prepareDraw();
        sprite.draw(screenX, screenY, scale, animation.baseFrame() + frame, sprite.palettes[paletteIndex], transform, graphics);
    }
}
