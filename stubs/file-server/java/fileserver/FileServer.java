// Stand-in for the app's file server: the FTP server QCUploadData uploads defect images to
// (port 28, /SiteCo/DfctImages/<PID>/<file>) and the web server QCDownloadData downloads them from
// (http://<host>/QCop.Client/DfctImages/<PID>/<file>). Both serve the same folder, in-process on 127.0.0.1.
package fileserver;

import com.sun.net.httpserver.HttpServer;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * start serves dir over two protocols at HOST: an FTP listener on port 28 with passive ports
 * 28100-28109 and one write-enabled account, and an HTTP server on port 80. Before each upload,
 * the FTP server creates the parent folders of the target file. Calling start again with the same
 * dir does nothing, and a different dir stops the old servers first. The HTTP handler maps
 * /QCop.Client/DfctImages/<rest> to dir/SiteCo/DfctImages/<rest> and answers 404 for anything that
 * is not a file. root and the qcop.fileserver property are set only after both servers are up.
 */
public class FileServer {
    /** A loopback address from QCOP_FILESERVER_HOST (default 127.0.0.1), so that two checkouts can test at once. */
    static final String HOST = System.getenv().getOrDefault("QCOP_FILESERVER_HOST", "127.0.0.1");

    private static File root;
    private static FtpServer ftp;
    private static HttpServer http;

    public static synchronized void start(File dir) {
        if (dir.equals(root))
            return;
        stop();
        try {
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress(HOST);
            listener.setPort(28);
            DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
            data.setPassiveAddress(HOST);
            data.setPassivePorts("28100-28109");
            listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
            factory.addListener("default", listener.createListener());

            UserManager users = new PropertiesUserManagerFactory().createUserManager();
            BaseUser user = new BaseUser();
            user.setName("FTP_USERNAME");
            user.setPassword("FTP_PASSWORD");
            user.setHomeDirectory(dir.getAbsolutePath());
            user.setAuthorities(List.of(new WritePermission()));
            users.save(user);
            factory.setUserManager(users);

            // The app stores straight into /SiteCo/DfctImages/<PID>/ without making it: make it here.
            factory.setFtplets(new HashMap<>(Map.of("mkdirs", new DefaultFtplet() {
                @Override
                public FtpletResult onUploadStart(FtpSession session, FtpRequest request) throws FtpException {
                    ((File) session.getFileSystemView().getFile(request.getArgument()).getPhysicalFile()).getParentFile().mkdirs();
                    return FtpletResult.DEFAULT;
                }
            })));
            dir.mkdirs();
            ftp = factory.createServer();
            ftp.start();

            http = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
            http.createContext("/QCop.Client/DfctImages/", exchange -> {
                String rest = exchange.getRequestURI().getPath().substring("/QCop.Client/DfctImages/".length());
                File file = new File(dir, "SiteCo/DfctImages/" + rest);
                if (file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            });
            http.start();
        } catch (Exception e) {
            stop();
            throw new RuntimeException(e);
        }
        root = dir;
        System.setProperty("qcop.fileserver", HOST);
    }

    public static synchronized void stop() {
        if (ftp != null)
            ftp.stop();
        if (http != null)
            http.stop(0);
        ftp = null;
        http = null;
        root = null;
    }
}
