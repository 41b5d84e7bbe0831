// Stand-in for the FTP log server ftp.logs.example: Apache FtpServer on 127.0.0.4:21 with the user
// "upload", storing uploaded logs in target/ftp-uploads.

package standins;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

/** Starts the FTP server that receives the app's feedback logs. */
public class FtpLogServer {

    static final File UPLOADS = new File("target/ftp-uploads");

    /** Starts it storing uploads in home; the server is returned for stopping. */
    public static FtpServer start(File home) throws FtpException {
        home.mkdirs();
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.4");
        data.setPassivePorts("30000-30009");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.4");
        listener.setPort(21);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

        BaseUser user = new BaseUser();
        user.setName("upload");
        user.setPassword("YOUR_FTP_PASSWORD");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(user);

        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }
}
