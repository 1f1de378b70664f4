/*
 * Lets the user browse the device file system and pick a vocabulary file. The constructor lists
 * the file-system roots in an implicit List, and each Load or Select command starts a new thread
 * whose run either brings the list back or opens the selected entry. Opening a directory replaces
 * the list with a ".." item followed by the directory's entries, and stores the directory in
 * currentPath. Opening a file hands its name and currentPath to the midlet's loadVocabFile.
 * Choosing ".." at a root returns to the root list.
 */
package unnamed;

import com.elmeno.ui.FlashCardMidLet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class VocabFileBrowser implements CommandListener, Runnable {

    private FlashCardMidLet midlet;
    private Display         display;
    private List            fileList;
    private String          currentPath = "";

    // Root path strings from FileSystemRegistry.listRoots()
    private Vector roots = new Vector();

    // Commands
    private Command loadCommand   = new Command("Load",   Command.OK,     1);
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    private Command selectCommand = new Command("Select", Command.ITEM,   1);
    private Command debugCommand  = new Command("DBGOK",  Command.OK,     1);

    // -----------------------------------------------------------------------
    public VocabFileBrowser(Display display, FlashCardMidLet midlet) {
        this.display  = display;
        this.midlet   = midlet;

        // loadRoots must run before populateList, which fills the list from roots. The commands
        // are attached only after populateList has created fileList.
        loadRoots();
        populateList();

        fileList.addCommand(loadCommand);
        fileList.setSelectCommand(selectCommand);
        fileList.addCommand(cancelCommand);
        fileList.setCommandListener(this);
    }

    private void loadRoots() {
        Enumeration e = FileSystemRegistry.listRoots();
        while (e.hasMoreElements()) {
            roots.addElement(e.nextElement());
        }
    }

    private void populateList() {
        // Create the List the first time, and list the roots in it again when called again.
        if (fileList == null) fileList = new List("Load Vocab", List.IMPLICIT);
        fileList.setTitle("Load Vocab");
        fileList.deleteAll();

        // Populate from roots
        Enumeration e = roots.elements();
        while (e.hasMoreElements()) {
            fileList.append((String) e.nextElement(), null);
        }
    }

    private boolean isRoot(String path) {
        Enumeration e = roots.elements();
        while (e.hasMoreElements()) {
            String r = (String) e.nextElement();
            if (r.equals(path)) return true;
        }
        return false;
    }

    private void showList() {
        display.setCurrent(fileList);
    }

    // -----------------------------------------------------------------------
    @Override
    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == loadCommand || cmd == selectCommand) {
            startLoad();
        } else if (cmd == cancelCommand) {
        	midlet.show();
        }
    }
    private static String parentPath(String path) {
        // Searches for the '/' before the trailing one, so "root/docs/" gives "root/". A path with
        // no earlier slash, such as "root/", is returned unchanged.
        int i = path.lastIndexOf('/', path.length() - 2);
        if (i > 0) return path.substring(0, i + 1);
        return path;
    }
    // -----------------------------------------------------------------------

    private boolean openEntry(String name) {
    	FileConnection fc = null;
    	Vector entries = new Vector();

        try {
        	// An empty name opens nothing, and the list stays shown.
        	if (name.equals("")) return true;
            String path = currentPath + name;

            // ".." navigates up one directory, or returns to root list
            if (name.equals("..")) {
            	// Going up from a root leaves the file system, so currentPath is cleared and the
            	// root list is rebuilt.
            	if (isRoot(currentPath)) {
            		currentPath = "";
            		populateList();
            		return true;
            	}
            	path = parentPath(currentPath);
            }

            // Opens the path read-only with timeouts off. Any IOException, such as a path that
            // cannot be opened, is shown in an alert.
            fc = (FileConnection) Connector.open(
                "file:///" + path,
                Connector.READ,
                false
            );

            if (fc.isDirectory()) {
                // For "..", path is the parent, so this also moves currentPath up one level.
                currentPath = path;

                // Collect entries from the FileConnection
                Enumeration e = fc.list();
                while (e.hasMoreElements()) {
                    entries.addElement(e.nextElement());
                }

                fileList.setTitle(
                    (!currentPath.equals("")) ? currentPath : "Local files");
                fileList.deleteAll();

                // Entry for moving up one level
                fileList.append("..", null);
                Enumeration names = entries.elements();
                	while (names.hasMoreElements()) {
	                    String entry = (String) names.nextElement();
	                    fileList.append(entry, null);
                	}
                fc.close();
                return true;

            } else {
            	// Returns false so that onSelect does not re-show the list and the display is left
            	// to the midlet.
            	midlet.loadVocabFile(name,currentPath);
                fc.close();
                return false;
            }

        } catch (IOException e) {
            showDebug(e.toString());
            return true;
        }
    }

    // Shared helper: launch async load
    private void startLoad() {
        // Each command starts a fresh thread, so the file connection is opened outside
        // commandAction.
        Thread loadThread = new Thread(this);
        loadThread.start();
    }

    private void onSelect() {
        int selected = fileList.getSelectedIndex();

        // -1 means that nothing is selected, for example when the list is empty.
        if (selected == -1) return;
        String item = fileList.getString(selected);


        if (openEntry(item)) {
        	showList();
        }
    }

    private void showDebug(String msg) {
        Alert debugAlert = new Alert("DebugOutput", msg, null, AlertType.INFO);
        // The alert dismisses itself after one second.
        debugAlert.setTimeout(1000);
        display.setCurrent(debugAlert);
    }

    @Override
    public final void run() {
    	// If another screen is current, the command only brings the list back. An entry is opened
    	// only while the list is visible.
    	if (!fileList.isShown()) {
    		showList();
    		return;
    	}
    	onSelect();
    }
}
