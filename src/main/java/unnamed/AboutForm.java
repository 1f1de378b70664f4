/*
 * Builds an information screen with the application's name, version and vendor, followed by a font
 * licence notice, and returns to the main screen when OK is chosen. The constructor sets only a
 * title. populate must run before the form is shown, because it stores the midlet, fills in the
 * text and installs the OK command and listener, and only that makes commandAction reachable.
 */
package unnamed;

import com.elmeno.ui.FlashCardMidLet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class AboutForm extends Form implements CommandListener{
    /**
     * Set by populate. commandAction can rely on it because the listener is installed only in
     * populate.
     */
    private FlashCardMidLet midlet = null;
    private Command okCommand = new Command("Ok", Command.OK, 1);

    public AboutForm(String title) {
        super(title);        
    }

    public final void populate(FlashCardMidLet midlet) {
        this.midlet = midlet;
        // Clearing first lets populate run again on the same form without appending a second copy
        // of every line.
        this.deleteAll();

        this.setTitle("About Kanji Flash");
        this.append("Kanji Flash" + "\n");
        this.append("" + "\n");
        // These values come from the application descriptor or manifest. A missing property comes
        // back as null and shows as the text null in the description below.
        String strVendorName= midlet.getAppProperty("MIDlet-Vendor");
        String strMidletName= midlet.getAppProperty("MIDlet-Name");
        String strMidletVersion= midlet.getAppProperty("MIDlet-Version");

        // put text into the text area
        String description = strMidletName + " version " +
        strMidletVersion + "\n" + "By " +
        strVendorName + "\n";

        this.append(description);
        this.append("Copyright (c) 2007 " + "\n");
        this.append("All rights reserved."+ "\n");
        this.append("Software is provided 'as is' no warrany express or implied."+ "\n");
        this.append(""+ "\n");
        // Each append adds a separate item, so the licence appears line by line in the order
        // appended.
        this.append("Sazanami Font License Information"+ "\n");
        this.append("--------"+ "\n");        
        this.append("Copyright (c) 1990-2003 Wada Laboratory, the University of Tokyo. All rights reserved.");
        this.append("Copyright (c) 2003-2004 Electronic Font Open Laboratory (/efont/). All rights reserved.");
        this.append("Redistribution and use in source and binary forms, with or without modification, are permitted provided that the following conditions are met:");
        this.append("1. Redistributions of source code must retain the above copyright notice, this list of conditions and the following disclaimer.");
        this.append("2. Redistributions in binary form must reproduce the above copyright notice, this list of conditions and the following disclaimer in the documentation and/or other materials provided with the distribution.");
  	this.append("3. Neither the name of the Wada Laboratory, the University of Tokyo nor the names of its contributors may be used to endorse or promote products derived from this software without specific prior written permission.");        
        this.append("THIS SOFTWARE IS PROVIDED BY WADA LABORATORY, THE UNIVERSITY OF TOKYO AND");
        this.append("CONTRIBUTORS ``AS IS'' AND ANY EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT");
  	this.append("NOT LIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A");
  	this.append("PARTICULAR PURPOSE ARE DISCLAIMED.  IN NO EVENT SHALL THE LABORATORY OR");
        this.append("CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL,");
 	this.append("EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED TO,");
 	this.append("PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES; LOSS OF USE, DATA, OR PROFITS;");
 	this.append("OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY,");
 	this.append("WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT (INCLUDING NEGLIGENCE OR");
 	this.append("OTHERWISE) ARISING IN ANY WAY OUT OF THE USE OF THIS SOFTWARE, EVEN IF");
        this.append("ADVISED OF THE POSSIBILITY OF SUCH DAMAGE.");

        // Adding the command and listener here, after the content, ties the form's only exit to a
        // completed populate.
        this.addCommand(okCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Only the OK command is handled, and midlet.show is the way back out of this form.
        if (command == okCommand) {
            midlet.show();
        }
    }
}
