/*
 * Aims the camera from the ball's spot at the goal, then checks that sprites project with depth,
 * scale and screen position that follow their distance and side, and that the facing frame follows
 * the heading relative to the camera. The sheet loads before the camera is set, and the mode is
 * set before aim and update. The player method builds and projects one standing sprite; the pixel
 * method reads a palette index straight from a sheet frame.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The camera behind a chance's ball and ProjectedSprite's projection: sides, depth and facing frames. */
public class SceneTest {
    /**
     * Projects at once, so depth, scale, screen position and frame are ready for the asserts; z is
     * cast to int for the constructor.
     */
    static ProjectedSprite player(float x, float z, float heading) {
        ProjectedSprite p = new ProjectedSprite(0, 1, x, 0, (int) z);
        p.animation = Animation.STAND;
        p.heading = heading;
        p.project(null, false);
        return p;
    }

    @Test
    public void playersProjectOnTheirSideAndFaceTheWayTheyRun() throws Exception {
        SpriteSheet.load("/sprites.bin", 2);
        Camera camera = new Camera();
        Camera.setMode(1);
        camera.aim(300F, 800F);
        camera.update(true);
        // The goal's centre (the origin) is straight ahead, at the screen's centre line.
        Entity.toView(0, 0, 0);
        assertTrue(Entity.viewDepth < 0);
        assertEquals(88, Entity.toScreenX(Entity.viewX, Entity.viewDepth), 1);

        ProjectedSprite ball = player(300F, 800F, 0);
        ProjectedSprite keeper = player(0, 30F, 90F);
        ProjectedSprite right = player(600F, 700F, 0);
        assertTrue("in front of the camera", ball.depth < 0 && keeper.depth < 0);
        assertTrue("farther is more negative", keeper.depth < ball.depth);
        assertTrue("farther is smaller", keeper.scale < ball.scale);
        assertTrue("farther is higher on the screen", keeper.screenY < ball.screenY);
        assertTrue(right.screenX > ball.screenX);

        // Facing frames: 0 left, 1 back, 2 right, 3 front (the record's frame order)
        float towardsGoal = Entity.angleOf(-300F, -800F);
        // Running away from the camera shows the back frame; adding 180 degrees turns towards it
        // and shows the front.
        assertEquals(1, player(300F, 800F, towardsGoal).frame);
        assertEquals(3, player(300F, 800F, towardsGoal + 180F).frame);
        assertEquals(2, player(300F, 800F, towardsGoal + 90F).frame);
        assertEquals(0, player(300F, 800F, towardsGoal - 90F).frame);
        SpriteSheet sheet = (SpriteSheet) SerializedRecord.records[0];
        assertEquals("back: hair on the head", 5, pixel(sheet, 1, 6, 2));
        assertEquals("front: a face", 3, pixel(sheet, 3, 6, 2));
    }

    /**
     * Each frame has five shorts in shortData: the first is its width, the third its start in
     * byteData, so frame 1 reads shortData[5] and shortData[7].
     */
    static int pixel(SpriteSheet sheet, int frame, int x, int y) {
        int w = sheet.shortData[frame * 5];
        return sheet.byteData[sheet.shortData[frame * 5 + 2] + y * w + x];
    }
}
