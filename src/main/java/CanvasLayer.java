/**
 * One layer of the canvas: the menus (layer 0) or a part of the match view. The canvas calls
 * update() and draw() each frame; repaintAll makes the next draw a full one.
 */
public class CanvasLayer extends GameBase {
    public boolean repaintAll;

    public void initialize() { }
    public void cleanup() { }
    public void update() { }
    public void draw() { }
    public void setPhase(int phase) { }
}
