import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.device.ui.CommandUI;

/** Main menu's last entry: the online results table from the stand-in, a row's link, and the error alert. */
public class ResultsTest {
    static Displayable current() {
        return Emu.access().getCurrent();
    }

    /** Chooses the command of the displayed form or alert, as its soft key does. */
    static void command() {
        CommandUI ui = (CommandUI) Emu.access().getCurrentUI().getCommandsUI().elementAt(0);
        Emu.access().commandAction(ui.getCommand(), current());
    }

    @Test
    public void resultsTableOpensLinksAndReportsAMissingService() throws Exception {
        ServerSocket free = new ServerSocket(0);
        final int port = free.getLocalPort();
        free.close();
        // The stand-in's files, its links pointed at this port.
        File dir = Files.createTempDirectory("results").toFile();
        for (File f : new File("stubs/results").listFiles()) {
            byte[] data = Files.readAllBytes(f.toPath());
            if (f.getName().equals("results.txt"))
                data = new String(data, "UTF-8").replace(":8765/", ":" + port + "/").getBytes("UTF-8");
            Files.write(new File(dir, f.getName()).toPath(), data);
        }
        File jad = new File(dir, "results.jad");
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-Name: 3D Goals\nMIDlet-Vendor: Goals\nMIDlet-Version: 1.0\nMIDlet-1: 3D Goals,,App\n"
                + "GoalsHttpServiceUrl: http://127.0.0.1:" + port + "/results.txt\nGoalsHttpServiceTableColumns: 1,2,3,4\n");
        w.close();
        final GoalsScreen screen = Emu.start(null, "--propertiesjad", jad.getPath());

        // Nothing listens yet: the alert shows and the main menu comes back.
        Emu.key(Emu.UP);
        Emu.key(Emu.FIRE);
        Emu.waitFor(new Emu.Check() { public boolean ok() { return current() instanceof Alert; } });
        assertEquals("Connection error", current().getTitle());
        assertEquals(0, screen.state);
        command();
        Emu.waitFor(new Emu.Check() { public boolean ok() { return current() == BaseScreen.canvas; } });

        // A service that never answers: after about 31 s the alert shows; the request then fails late.
        ServerSocket silent = new ServerSocket(port, 5, java.net.InetAddress.getByName("127.0.0.1"));
        Emu.key(Emu.FIRE);
        Thread.sleep(15000);
        Emu.waitFor(new Emu.Check() { public boolean ok() { return current() instanceof Alert; } });
        command();
        Emu.waitFor(new Emu.Check() { public boolean ok() { return current() == BaseScreen.canvas; } });
        silent.close();
        Thread.sleep(1000);

        // The stand-in's files, each answered after 0.3 s as over a phone's network.
        String slow = "import functools, http.server, sys, time\n"
                + "class Slow(http.server.SimpleHTTPRequestHandler):\n"
                + "    def do_GET(self):\n        time.sleep(0.3)\n        super().do_GET()\n"
                + "http.server.ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), "
                + "functools.partial(Slow, directory=sys.argv[2])).serve_forever()\n";
        Process server = new ProcessBuilder("python3", "-c", slow, "" + port, dir.getPath()).start();
        try {
            for (int i = 0; i < 100; i++) {
                try {
                    new Socket("127.0.0.1", port).close();
                    break;
                } catch (Exception e) {
                    Thread.sleep(50);
                }
            }
            // A retry after the failures, the late one included, shows the rows in the configured columns (home, score, away, link).
            Thread.sleep(300);
            Emu.keys(4, Emu.FIRE);
            Emu.waitFor(new Emu.Check() { public boolean ok() { return screen.table != null && screen.table.cells.length == 4; } });
            assertEquals("Lions", new String(screen.table.cells[0][0]));
            assertEquals("2-1", new String(screen.table.cells[0][1]));
            assertEquals("Eagles", new String(screen.table.cells[0][2]));
            assertEquals("Wolves", new String(screen.table.cells[1][0]));

            // The first row links an image, the second a text page; Back returns to the table.
            Emu.key(Emu.FIRE);
            Emu.waitFor(new Emu.Check() { public boolean ok() {
                return current() instanceof LinkViewer && ((LinkViewer) current()).size() == 1; } });
            assertEquals(120, ((ImageItem) ((LinkViewer) current()).get(0)).getImage().getWidth());
            command();
            Emu.waitFor(new Emu.Check() { public boolean ok() { return current() == BaseScreen.canvas; } });
            assertEquals(4, screen.state);
            Emu.key(Emu.DOWN);
            Emu.key(Emu.FIRE);
            Emu.waitFor(new Emu.Check() { public boolean ok() {
                return current() instanceof LinkViewer && ((LinkViewer) current()).size() == 1; } });
            assertTrue(((StringItem) ((LinkViewer) current()).get(0)).getText().startsWith("Wolves 0-0 Bears"));
            command();
            Emu.waitFor(new Emu.Check() { public boolean ok() { return current() == BaseScreen.canvas; } });

            // The left key leaves to the main menu.
            Emu.keys(0, Emu.SOFT_LEFT);
            assertNull(screen.table);

            // A row with fewer fields than the columns: no half-filled table, and the rows are dropped.
            Files.write(new File(dir, "results.txt").toPath(), "d1;Lions;2-1;Eagles;a.png\nd2;Wolves\nd3;Hawks;1-4;Rovers;c.png\n".getBytes("UTF-8"));
            Emu.keys(4, Emu.FIRE);
            Emu.waitFor(new Emu.Check() { public boolean ok() { return screen.responseReceived && screen.pendingRows == null; } });
            Thread.sleep(300);
            assertNull(screen.table);
            Emu.keys(0, Emu.SOFT_LEFT);
        } finally {
            server.destroy();
        }
    }

    @Test
    public void parseRowsSplitsLinesIntoTrimmedFields() {
        Vector rows = GoalsScreen.parseRows(new StringBuffer("d1; Lions ;2-1;Eagles;a.png\r\nd2;Wolves;0-0;Bears;b.txt\nd3;Hawks;1-4;Rovers;c.png"));
        assertEquals(3, rows.size());
        assertEquals("Lions", ((Vector) rows.elementAt(0)).elementAt(1));
        assertEquals("a.png", ((Vector) rows.elementAt(0)).elementAt(4));
        assertEquals("d2", ((Vector) rows.elementAt(1)).elementAt(0));
        assertEquals(5, ((Vector) rows.elementAt(2)).size());
        // The last row needs no newline after it.
        assertEquals("c.png", ((Vector) rows.elementAt(2)).elementAt(4));
        // Too short to hold a row: no data.
        assertNull(GoalsScreen.parseRows(new StringBuffer("a;b\n")));
    }
}
