/*
 * Stand-in for the servers the app talks to (the more-apps site and the radio stations), which
 * can't be had. It serves the files of one folder (stubs/www by default) by request path, also for
 * proxy-style requests ("GET http://host/path"), so that -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT sends the app's own addresses here; 404 for what the folder lacks.
 *
 * Run: java stubs/StandInServer.java PORT [FOLDER]
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StandInServer {

	public static void main(String[] args) throws Exception {
		Path root = Paths.get(args.length > 1 ? args[1] : "stubs/www").toAbsolutePath().normalize();
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("Serving " + root + " on port " + server.getLocalPort());
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket, root)).start();
		}
	}

	private static void serve(Socket socket, Path root) {
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String requestLine = in.readLine();
			String header = requestLine;
			while (header != null && !header.isEmpty()) {
				header = in.readLine();
			}
			Path file = root.resolve("." + URI.create(requestLine.split(" ")[1]).getPath()).normalize();
			OutputStream out = s.getOutputStream();
			if (file.startsWith(root) && Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				out.write(body);
			} else {
				out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
						.getBytes(StandardCharsets.ISO_8859_1));
			}
			out.flush();
		} catch (Exception e) {
			System.err.println("StandInServer: " + e);
		}
	}
}
