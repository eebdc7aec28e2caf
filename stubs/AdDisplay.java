import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad network's AdDisplay class, which is not part of this project and is not
 * rebuilt here. It prints the zone and the position that it was given and shows no ad.
 */
public class AdDisplay {

    public AdDisplay(MIDlet midlet, Hashtable properties) {
        System.out.println("AdDisplay stand-in: no ad for zone " + properties.get("zoneId")
                + " at " + properties.get("showAt"));
    }
}
