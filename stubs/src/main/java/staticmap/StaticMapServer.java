// Stand-in for Google's static map service: a plain image of the asked size, a dot for the marker.
package staticmap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

public class StaticMapServer {

	public static void main(String[] args) throws IOException {
		HttpServer server	= HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/staticmap", exchange -> {
			String query		= exchange.getRequestURI().getQuery();
			String[] size		= query.replaceAll(".*size=(\\d+x\\d+).*", "$1").split("x");
			int width			= Integer.parseInt(size[0]);
			int height			= Integer.parseInt(size[1]);
			BufferedImage image	= new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g		= image.createGraphics();
			g.setColor(new Color(0xAAD3DF));
			g.fillRect(0, 0, width, height);
			// Google's service draws a map with each marker placed; this gives flat colour and one
			// centred red dot for any markers.
			if (query.contains("markers=")) {
				g.setColor(Color.red);
				g.fillOval(width / 2 - 5, height / 2 - 5, 10, 10);
			}
			exchange.sendResponseHeaders(200, 0);
			ImageIO.write(image, "png", exchange.getResponseBody());
			exchange.close();
		});
		server.start();
	}
}
