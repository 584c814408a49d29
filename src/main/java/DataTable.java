/** Skeleton. Name invented: type of the inherited BaseScreen.table field. */
public class DataTable extends Widget {
    public byte[][][] cells;
    public int rowCount;

    public void setData(byte[][][] data, byte[][] headers, int[] widths, int[] alignments, Object extra, int[] rowStyles) { }
    public void setBounds(int x, int y, int width, int height) { }
    public void layout() { }
    public void scrollTo(int row) { }
    public void select(int row) { }
    public void highlight(int row) { }
    public void clearHighlight(int row) { }
    public void swapRows(int a, int b) { }
    public int poll() { return -1; }
}
