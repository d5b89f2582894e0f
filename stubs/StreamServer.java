package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN: a small SHOUTcast-style radio server on this machine (127.0.0.1), in place of the
 * internet radio and file servers the app's playlists point at. Plain JDK, no outside code.
 * <p>
 * Serves, for HTTP GET:
 * <ul>
 * <li>{@code /<path>}: a file of the folder it is given (e.g. src/main/assets), with its Content-Type
 * (audio/wav for .wav).</li>
 * <li>{@code /<sub>.m3u}: a list generated from the files of the folder's sub-folder {@code <sub>}, one
 * {@code http://127.0.0.1:<port>/<sub>/<file>} line each.</li>
 * <li>{@code /stream}: a live stream that never ends (an 8 kHz, 8-bit mono WAV tone sent in real
 * time); each connection counts as a listener while it stays connected.</li>
 * <li>{@code /7.html}: the SHOUTcast v1 status page, computed from the server's state:
 * {@code <html><body>CURRENTLISTENERS,STATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE</body></html>}.</li>
 * <li>anything else: a 404 error page (text/html).</li>
 * </ul>
 * Run alone: {@code java stubs/StreamServer.java [port] [folder]} (defaults 8765 and src/main/assets).
 * From tests: {@code new StreamServer(folder, port)}, {@code start()}, {@code stop()}, {@code setTitle(...)}.
 */
public final class StreamServer
{
	/** Settings of the stream: the most listeners it takes, and its audio format. */
	public static final int MAX_LISTENERS = 32;

	public static final int SAMPLE_RATE = 8000;

	/** 8-bit mono samples: the bitrate in kbit/s that the stream is sent at. */
	public static final int BITRATE = SAMPLE_RATE * 8 / 1000;

	private static final int TONE_HZ = 440;

	private final File folder;

	private final int requestedPort;

	private HttpServer server;

	private ExecutorService executor;

	/** The addresses of the listeners connected now, one entry per connection. */
	private final List<InetAddress> listeners = new ArrayList<InetAddress>();

	private int peakListeners;

	private volatile String title = "";

	public StreamServer(File folder, int port)
	{
		this.folder = folder;
		this.requestedPort = port;
	}

	public static void main(String[] args) throws IOException
	{
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8765;
		File folder = new File((args.length > 1) ? args[1] : "src/main/assets");
		final StreamServer server = new StreamServer(folder, port);
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("Stand-in stream server on http://127.0.0.1:" + server.getPort() + "/ serving "
				+ folder.getAbsolutePath() + " (live stream at /stream, status at /7.html); Ctrl-C stops it");
	}

	public synchronized void start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "StreamServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Stops the server; connected listeners are cut off and the port is free again. */
	public synchronized void stop()
	{
		if (server == null) return;
		server.stop(0);
		executor.shutdownNow();
		server = null;
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/** Sets the title of what the stream is playing now, as its source would. */
	public void setTitle(String title)
	{
		this.title = (title != null) ? title : "";
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String path = exchange.getRequestURI().getPath();
			File file = new File(folder, path);
			if ("/stream".equals(path))
			{
				stream(exchange);
			}
			else if ("/7.html".equals(path))
			{
				send(exchange, 200, "text/html; charset=UTF-8", statusPage().getBytes(StandardCharsets.UTF_8));
			}
			else if (inFolder(file) && file.isFile())
			{
				exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody())
				{
					Files.copy(file.toPath(), out);
				}
			}
			else if (path.endsWith(".m3u") && inFolder(new File(folder, path.substring(0, path.length() - 4)))
					&& new File(folder, path.substring(0, path.length() - 4)).isDirectory())
			{
				String sub = path.substring(1, path.length() - 4);
				send(exchange, 200, "audio/x-mpegurl; charset=UTF-8", playlist(sub).getBytes(StandardCharsets.UTF_8));
			}
			else
			{
				String page = "<html><head><title>404 Not Found</title></head><body><h1>404 Not Found</h1><p>"
						+ path.replace("&", "&amp;").replace("<", "&lt;") + " is not on this server.</p></body></html>";
				send(exchange, 404, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
			}
		}
		finally
		{
			exchange.close();
		}
	}

	private boolean inFolder(File file) throws IOException
	{
		return file.getCanonicalPath().startsWith(folder.getCanonicalPath());
	}

	private String playlist(String sub) throws IOException
	{
		File[] files = new File(folder, sub).listFiles(File::isFile);
		Arrays.sort(files);
		StringBuilder list = new StringBuilder();
		for (File f : files)
		{
			try
			{
				list.append(new URI("http", null, "127.0.0.1", getPort(), "/" + sub + "/" + f.getName(), null, null)
						.toASCIIString()).append('\n');
			}
			catch (URISyntaxException e)
			{
				throw new IOException(e);
			}
		}
		return list.toString();
	}

	private synchronized String statusPage()
	{
		int current = listeners.size();
		int unique = new HashSet<InetAddress>(listeners).size();
		// STATUS is always 1 here, while a SHOUTcast v1 server gives 0 there whenever no source is
		// connected.
		return "<html><body>" + current + ",1," + peakListeners + "," + MAX_LISTENERS + "," + unique + "," + BITRATE
				+ "," + title + "</body></html>";
	}

	/** Sends the endless stream to one listener, counted while it stays connected. */
	private void stream(HttpExchange exchange) throws IOException
	{
		InetAddress address = exchange.getRemoteAddress().getAddress();
		synchronized (this)
		{
			if (listeners.size() >= MAX_LISTENERS)
			{
				send(exchange, 503, "text/html; charset=UTF-8",
						"<html><body><h1>503 Server Full</h1></body></html>".getBytes(StandardCharsets.UTF_8));
				return;
			}
			listeners.add(address);
			peakListeners = Math.max(peakListeners, listeners.size());
		}
		try
		{
			// This is a plain HTTP reply with only icy-br. It sends no icy-metaint, so unlike
			// SHOUTcast on an Icy-MetaData request, the title never goes into the stream.
			exchange.getResponseHeaders().set("Content-Type", "audio/wav");
			exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write(wavHeader());
			out.flush();
			// A tenth of a second of tone at a time, sent in real time.
			byte[] chunk = new byte[SAMPLE_RATE / 10];
			long sample = 0;
			while (!Thread.currentThread().isInterrupted())
			{
				for (int i = 0; i < chunk.length; i++, sample++)
				{
					chunk[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * TONE_HZ * sample / SAMPLE_RATE));
				}
				out.write(chunk);
				out.flush();
				Thread.sleep(100);
			}
		}
		catch (IOException | InterruptedException disconnected)
		{
			// The listener went away or the server stopped.
		}
		finally
		{
			synchronized (this)
			{
				listeners.remove(address);
			}
		}
	}

	/** A WAV header for 8-bit mono PCM at SAMPLE_RATE whose length is left open (the largest size). */
	private static byte[] wavHeader()
	{
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(-1).put("WAVE".getBytes(StandardCharsets.US_ASCII));
		b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE).putShort((short) 1).putShort((short) 8);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(-1);
		return b.array();
	}

	private static String contentType(String name)
	{
		String n = name.toLowerCase();
		if (n.endsWith(".wav")) return "audio/wav";
		if (n.endsWith(".mp3")) return "audio/mpeg";
		if (n.endsWith(".ogg")) return "audio/ogg";
		if (n.endsWith(".m3u")) return "audio/x-mpegurl";
		if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html";
		if (n.endsWith(".json")) return "application/json";
		if (n.endsWith(".txt")) return "text/plain";
		return "application/octet-stream";
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
