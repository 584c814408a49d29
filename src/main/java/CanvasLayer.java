/** Skeleton. Name invented: element type of MainCanvas.layers. */
public class CanvasLayer extends GameBase {
    public boolean repaintAll;

    public void initialize() { }
    public void cleanup() { }
    public void update() { }
    public void draw() { }
    public void setPhase(int phase) { }
}
