// Launcher of the server stand-ins (account, ip, ftp): starts all of them, or all but those named
// after --without (comma separated), and runs until killed.

package standins;

import java.util.Arrays;
import java.util.List;

/** Starts the stand-in servers. */
public class StandIns {

    public static void main(String[] args) throws Exception {
        List<String> without = args.length > 1 && "--without".equals(args[0])
                ? Arrays.asList(args[1].split(",")) : Arrays.asList();
        if (!without.contains("account")) {
            AccountServer.start("127.0.0.1");
            AccountServer.start("127.0.0.2");
            System.out.println("account server (always refuses): POST http://127.0.0.1 and http://127.0.0.2" + AccountServer.API);
        }
        if (!without.contains("ip")) {
            IpLookupServer.start();
            System.out.println("ip lookup server: http://127.0.0.3:80/json");
        }
        if (!without.contains("ftp")) {
            FtpLogServer.start(FtpLogServer.UPLOADS);
            System.out.println("ftp log server: ftp://upload@127.0.0.4:21 -> " + FtpLogServer.UPLOADS.getAbsolutePath());
        }
        // Ends the output: the start runner reads it to its end to know all servers are up.
        System.out.close();
        Thread.currentThread().join();
    }
}
