/*
 * Opens a Generic Connection Framework connection by name.
 */
package lib;

import java.io.IOException;

import javax.microedition.io.Connection;

public class Connector {
    public static Connection open(String name) throws IOException {
        if (name.indexOf("://") < 0 && name.indexOf(':') > 0) {
            name = "socket://".concat(name);
        }
        return javax.microedition.io.Connector.open(name);
    }
}
