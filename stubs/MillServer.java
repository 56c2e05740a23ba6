import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the web server and its script DLLs (MillMoon, millsys, vrisapi, millevt, windata):
 * a small HTTP server on the loopback address that does their work on an H2 database made from
 * schema.sql and seed.sql beside this file. Requests come as the applet sends them,
 * {code base}../../scripts/mill/{dll}?{Function}?{name}={value}&..., with spaces as '~' and, in
 * SQL, '&' as '|' and '#' as '^'; a statement's values come apart from it, as Param1, Param2, ...
 * The request line is read by hand, as it holds characters that stricter servers refuse.
 */
public class MillServer {
	private final ServerSocket m_server;
	private final Connection m_db;

	public MillServer(int nPort, String csJdbcUrl) throws Exception {
		m_db = DriverManager.getConnection(csJdbcUrl, "sa", "");
		try (ResultSet rs = m_db.getMetaData().getTables(null, null, "MILL_TABLES", null)) {
			if (!rs.next()) {
				runScript("stubs/schema.sql");
				runScript("stubs/seed.sql");
			}
		}
		m_server = new ServerSocket(nPort, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this::serve, "MillServer");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return m_server.getLocalPort();
	}

	/** The code base an applet is given: a folder two levels under the server's root. */
	public URL getCodeBase() throws Exception {
		return new URL("http://" + m_server.getInetAddress().getHostAddress() + ":" + getPort() + "/mill/java/");
	}

	public Connection getConnection() {
		return m_db;
	}

	public void close() throws Exception {
		m_server.close();
		m_db.close();
	}

	private void runScript(String csFile) throws Exception {
		String csScript = new String(Files.readAllBytes(Paths.get(csFile)), StandardCharsets.UTF_8);
		try (Statement st = m_db.createStatement()) {
			for (String csStatement : csScript.replaceAll("(?m)^--.*$", "").split(";"))
				if (csStatement.trim().length() > 0)
					st.execute(csStatement);
		}
	}

	private void serve() {
		while (!m_server.isClosed()) {
			// Each connection gets one request and its answer, and the loop takes no new
			// connection until the answer is written. A real HTTP server serves clients side by
			// side and can keep a connection open, so here one slow client holds up the rest.
			try (Socket socket = m_server.accept()) {
				InputStream in = socket.getInputStream();
				// Only the request target is used: the method is never checked, the headers are
				// read and dropped, and a request body is never read. A real web server hands
				// posted data on to the script, so a POST here is answered as if it carried none.
				String csTarget = readLine(in).split(" ")[1];
				while (readLine(in).length() > 0) {
				}
				byte[] body = answer(csTarget).getBytes(StandardCharsets.ISO_8859_1);
				OutputStream out = socket.getOutputStream();
				// Every answer goes out as 200 OK with a plain-text body, even for a target with
				// no '?', an unknown DLL or function, or a failed SQL statement. A real HTTP
				// server answers a path it cannot serve with a 4xx status; here a failure shows
				// only as a body that begins with "Error:".
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(body);
				out.flush();
			} catch (Exception e) {
				if (!m_server.isClosed())
					System.out.println("MillServer: " + e);
			}
		}
	}

	private static String readLine(InputStream in) throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				line.write(c);
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	/** Spaces arrive as '~' (and in SQL '&' as '|', '#' as '^'); %xx escapes where the sender made them. */
	private static String decode(String csValue, boolean bSql) {
		csValue = csValue.replace('~', ' ');
		if (bSql)
			csValue = csValue.replace('|', '&').replace('^', '#');
		StringBuilder out = new StringBuilder();
		for (int I = 0; I < csValue.length(); I++) {
			char c = csValue.charAt(I);
			if (c == '%' && I + 2 < csValue.length() && csValue.substring(I + 1, I + 3).matches("[0-9A-Fa-f]{2}")) {
				out.append((char) Integer.parseInt(csValue.substring(I + 1, I + 3), 16));
				I += 2;
			} else
				out.append(c);
		}
		return out.toString();
	}

	synchronized String answer(String csTarget) {
		int nQuery = csTarget.indexOf('?');
		if (nQuery < 0)
			return "Error: no function\r\n";
		String csPath = csTarget.substring(0, nQuery);
		String csDll = csPath.substring(csPath.lastIndexOf('/') + 1).toLowerCase();
		String csRest = csTarget.substring(nQuery + 1);
		int nFunc = csRest.indexOf('?');
		String csFunction = nFunc < 0 ? csRest : csRest.substring(0, nFunc);
		Map<String, String> raw = new HashMap<>();
		if (nFunc >= 0)
			for (String csPair : csRest.substring(nFunc + 1).split("&")) {
				int nEq = csPair.indexOf('=');
				if (nEq > 0)
					raw.put(csPair.substring(0, nEq), csPair.substring(nEq + 1));
			}
		Map<String, String> p = new HashMap<>();
		for (Map.Entry<String, String> e : raw.entrySet())
			p.put(e.getKey(), decode(e.getValue(), false));
		try {
			switch (csDll + "?" + csFunction) {
			case "millmoon.dll?GetTables":
				return getTables();
			case "millsys.dll?CallExecuteStatementTab":
				return executeStatement(decode(raw.getOrDefault("ParamString", ""), true), params(p));
			case "millsys.dll?UpdateUserSettings":
				return updateUserSettings(decode(raw.getOrDefault("List1", ""), true), params(p));
			case "millsys.dll?TurnSnapshotOff":
				turnSnapshotOff(p.get("Mode"), p.get("User"), p.get("File"));
				return "";
			case "millsys.dll?GetTLookup":
				return getTLookup(p.get("gtlTable"), p.get("gtlSearch").replace("''", "'"), p.get("gtlArg"));
			case "millevt.dll?GetLookupNumber":
				return rows("select table_number from lookup_numbers where field_name = ?", "", p.get("FieldName"));
			case "windata.dll?WinLookup":
				return winLookup(p.get("TableNum"));
			case "vrisapi.dll?GetFields":
				return getFields(p.get("Fnum"));
			case "vrisapi.dll?GetFilterNames":
				return padded("select distinct filter_name from filters where upper(user_name) = upper(?) "
						+ "and file_number = ? order by filter_name", 30, p.get("FilterUser"), p.get("FileNumber"));
			case "vrisapi.dll?ReadFilter":
				return rows("select criteria from filters where upper(user_name) = upper(?) and file_number = ? "
						+ "and filter_name = ? order by line_number", "", p.get("User"), p.get("Fnum"), p.get("FName"));
			case "vrisapi.dll?DeleteFilter": // answers the key of the filter's first line
				String csKey = rows("select primarykey from filters where upper(user_name) = upper(?) and filter_name = ? "
						+ "and file_number = ? and line_number = 1", "", p.get("User"), p.get("FilterName"), p.get("Fnum"));
				update("delete from filters where upper(user_name) = upper(?) and filter_name = ? and file_number = ?",
						p.get("User"), p.get("FilterName"), p.get("Fnum"));
				return csKey;
			case "vrisapi.dll?WriteFilter":
				return writeFilter(p);
			case "vrisapi.dll?ReadSort":
				return rows("select primarykey, sort_fields from sorts where upper(userid) = upper(?) and filenum = ? "
						+ "and sort_name = ?", "\t", p.get("User"), p.get("Fnum"), p.get("SortName"));
			case "vrisapi.dll?WriteSort":
				return writeSort(p.get("User"), p.get("Fnum"), p.get("SortName"), p.get("Fields"));
			case "vrisapi.dll?DeleteSort": // answers the sort's key
				String csSortKey = sortKey(p.get("User"), p.get("Fnum"), p.get("SortName"));
				update("delete from sorts where upper(userid) = upper(?) and filenum = ? and sort_name = ?",
						p.get("User"), p.get("Fnum"), p.get("SortName"));
				return csSortKey;
			case "millsys.dll?GetUsers":
				return rows("select user_name from userlist order by user_name", "");
			case "millsys.dll?CopySnapshot":
				return copySnapshot(p.get("To"));
			default:
				return "Error: unknown function " + csDll + "?" + csFunction + "\r\n";
			}
		} catch (SQLException e) {
			return "Error: " + e.getMessage().replace('\n', ' ') + "\r\n";
		}
	}

	private String getTables() throws SQLException {
		StringBuilder out = new StringBuilder();
		try (Statement st = m_db.createStatement();
				ResultSet rs = st.executeQuery("select file_number, table_name from mill_tables order by table_name")) {
			while (rs.next())
				out.append(String.format("%2d%-25s\r\n", rs.getInt(1), rs.getString(2)));
		}
		return out.toString();
	}

	/** One line a row, each column's value followed by csEnd; nothing for no rows. */
	private static String format(ResultSet rs, String csEnd) throws SQLException {
		StringBuilder out = new StringBuilder();
		int nColumns = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			for (int I = 1; I <= nColumns; I++) {
				String csValue = rs.getString(I);
				out.append(csValue == null ? "" : csValue).append(csEnd);
			}
			out.append("\r\n");
		}
		return out.toString();
	}

	/** The statement's ? marks take the values Param1, Param2, ... in order. */
	private String executeStatement(String csSql, Object... values) throws SQLException {
		try (PreparedStatement ps = prepare(csSql, values)) {
			if (ps.execute())
				return format(ps.getResultSet(), "\t");
		}
		return "";
	}

	private static Object[] params(Map<String, String> p) {
		java.util.List<Object> values = new java.util.ArrayList<>();
		while (p.containsKey("Param" + (values.size() + 1)))
			values.add(p.get("Param" + (values.size() + 1)));
		return values.toArray();
	}

	private PreparedStatement prepare(String csSql, Object... values) throws SQLException {
		return bind(m_db.prepareStatement(csSql), values);
	}

	private static PreparedStatement bind(PreparedStatement ps, Object... values) throws SQLException {
		for (int I = 0; I < values.length; I++)
			ps.setObject(I + 1, values[I]);
		return ps;
	}

	private int update(String csSql, Object... values) throws SQLException {
		try (PreparedStatement ps = prepare(csSql, values)) {
			return ps.executeUpdate();
		}
	}

	/** Each row's columns, each followed by csEnd ("" leaves a lone column bare). */
	private String rows(String csSql, String csEnd, Object... values) throws SQLException {
		try (PreparedStatement ps = prepare(csSql, values); ResultSet rs = ps.executeQuery()) {
			return format(rs, csEnd);
		}
	}

	private String padded(String csSql, int nWidth, Object... values) throws SQLException {
		StringBuilder out = new StringBuilder();
		for (String csLine : rows(csSql, "", values).split("\r\n"))
			if (csLine.length() > 0)
				out.append(String.format("%-" + nWidth + "s\r\n", csLine));
		return out.toString();
	}

	private static final Pattern STATES = Pattern.compile("(linked_data = '.')'([01x]{100})','([01x]{100})'");

	/**
	 * The settings update with the sorts and the filters state lists after linked_data's value:
	 * runs the update, then turns the snapshot off on the user's sorts (filters) of each file whose
	 * state is 0. Its one value (Param1) is the user.
	 */
	private String updateUserSettings(String csList, Object... values) throws SQLException {
		Matcher m = STATES.matcher(csList);
		if (!m.find())
			return "Error: no sort and filter states\r\n";
		String csSorts = m.group(2), csFilters = m.group(3);
		String csUpdate = csList.substring(0, m.start()) + m.group(1) + csList.substring(m.end());
		executeStatement(csUpdate, values);
		if (values.length > 0)
			for (int I = 0; I < 100; I++) {
				if (csSorts.charAt(I) == '0')
					turnSnapshotOff("0", (String) values[0], String.format("%02d", I));
				if (csFilters.charAt(I) == '0')
					turnSnapshotOff("1", (String) values[0], String.format("%02d", I));
			}
		return "";
	}

	private void turnSnapshotOff(String csMode, String csUser, String csFile) throws SQLException {
		if ("0".equals(csMode))
			update("update sorts set snapshot_active = 'N' where upper(userid) = upper(?) and filenum = ?", csUser, csFile);
		else
			update("update filters set snapshot_active = 'N' where upper(user_name) = upper(?) and file_number = ?",
					csUser, csFile);
	}

	/** Rows value<code<account<; the argument names a column and ends in '}' for starts-with, '=' for equals. */
	private String getTLookup(String csTable, String csSearch, String csArg) throws SQLException {
		String csColumn = csArg.substring(0, csArg.length() - 1);
		String csField = csColumn.endsWith("_code") ? "tl_code"
				: csColumn.endsWith("_acct") || csColumn.endsWith("_accnt") ? "tl_account" : "tl_value";
		String csTest = csArg.endsWith("=") ? csField + " = ?" : "upper(" + csField + ") like upper(?)";
		return rows("select tl_value, tl_code, tl_account from tlookup where table_number = ? and " + csTest
				+ " order by upper(tl_value)", "<", Integer.valueOf(csTable), csArg.endsWith("=") ? csSearch : csSearch + "%");
	}

	/** Columns 0-5 the code, 6-35 the description. */
	private String winLookup(String csTable) throws SQLException {
		StringBuilder out = new StringBuilder();
		try (PreparedStatement ps = prepare("select code, description from lookup_values where table_number = ? "
				+ "order by description", csTable.trim()); ResultSet rs = ps.executeQuery()) {
			while (rs.next())
				out.append(String.format("%-6s%-30s\r\n", rs.getString(1), rs.getString(2)));
		}
		return out.toString();
	}

	/** The table's database name, then a line a field: name, type, nullable, lookup table, display type, alias. */
	private String getFields(String csFile) throws SQLException {
		return rows("select db_table from mill_tables where file_number = ?", "", Integer.valueOf(csFile.trim()))
				+ rows("select field_name, field_type, nullable, lookup_table, disp_type, alias from mill_fields "
						+ "where file_number = ? order by seq", "\t", Integer.valueOf(csFile.trim()));
	}

	/** Writing a line replaces the line of that number; the quotes doubled after column 149 are single again. */
	private String writeFilter(Map<String, String> p) throws SQLException {
		int nLine = Integer.parseInt(p.get("Linenum"));
		String csCriteria = p.get("Criteria");
		csCriteria = csCriteria.substring(0, 149) + csCriteria.substring(149).replace("''", "'");
		// Line 1 starts the filter anew, so none of its earlier lines stay.
		update("delete from filters where upper(user_name) = upper(?) and filter_name = ? and file_number = ? "
				+ "and (line_number = ? or ? = 1)", p.get("UserName"), p.get("FilterName"), p.get("Fnum"), nLine, nLine);
		update("insert into filters (user_name, filter_name, file_number, line_number, criteria, profile_flag, "
				+ "snapshot_flag, link_file) values (?, ?, ?, ?, ?, ?, ?, ?)", p.get("UserName"), p.get("FilterName"),
				p.get("Fnum"), nLine, csCriteria, p.get("ProfileFlag"), p.get("SnapshotFlag"), p.get("link_file"));
		return "OK\r\n";
	}

	/** Saves a sort's fields under its name, making it when it is new; answers its key. */
	private String writeSort(String csUser, String csFile, String csName, String csFields) throws SQLException {
		if (update("update sorts set sort_fields = ? where upper(userid) = upper(?) and filenum = ? and sort_name = ?",
				csFields, csUser, csFile, csName) == 0)
			update("insert into sorts (userid, sort_name, filenum, sort_fields) values (?, ?, ?, ?)", csUser, csName, csFile,
					csFields);
		return sortKey(csUser, csFile, csName);
	}

	private String sortKey(String csUser, String csFile, String csName) throws SQLException {
		return rows("select primarykey from sorts where upper(userid) = upper(?) and filenum = ? and sort_name = ?", "",
				csUser, csFile, csName);
	}

	private int insertKey(String csSql, Object... values) throws SQLException {
		try (PreparedStatement ps = bind(m_db.prepareStatement(csSql, Statement.RETURN_GENERATED_KEYS), values)) {
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	/**
	 * Copies MILLENNIUM_ADMIN's snapshot setup to a user: the settings, and a copy of each table's
	 * snapshot sort and filter, made the user's own and pointed at by the user's settings.
	 */
	private String copySnapshot(String csTo) throws SQLException {
		Map<String, Object> admin = new HashMap<>();
		try (PreparedStatement ps = prepare("select * from user_settings where upper(user_name) = 'MILLENNIUM_ADMIN'");
				ResultSet rs = ps.executeQuery()) {
			if (!rs.next())
				return "Error: no snapshot setup saved under MILLENNIUM_ADMIN\r\n";
			for (int I = 1; I <= rs.getMetaData().getColumnCount(); I++)
				admin.put(rs.getMetaData().getColumnName(I).toLowerCase(), rs.getObject(I));
		}
		if (update("update user_settings set snap_defdisplay = ?, headers = ?, separators = ?, popup_menus = ?, "
				+ "linked_data = ? where upper(user_name) = upper(?)", admin.get("snap_defdisplay"), admin.get("headers"),
				admin.get("separators"), admin.get("popup_menus"), admin.get("linked_data"), csTo) == 0)
			update("insert into user_settings (user_name, snap_defdisplay, headers, separators, popup_menus, linked_data) "
					+ "values (?, ?, ?, ?, ?, ?)", csTo, admin.get("snap_defdisplay"), admin.get("headers"),
					admin.get("separators"), admin.get("popup_menus"), admin.get("linked_data"));
		for (Map.Entry<String, Object> e : admin.entrySet()) {
			String csColumn = e.getKey();
			if (!csColumn.startsWith("snap_sort") && !csColumn.startsWith("snap_filter"))
				continue;
			Integer nKey = null;
			if (e.getValue() != null && csColumn.startsWith("snap_sort"))
				nKey = copySort(e.getValue(), csTo);
			else if (e.getValue() != null)
				nKey = copyFilter(e.getValue(), csTo);
			update("update user_settings set " + csColumn + " = ? where upper(user_name) = upper(?)", nKey, csTo);
		}
		return "OK\r\n";
	}

	private Integer copySort(Object key, String csTo) throws SQLException {
		try (PreparedStatement ps = prepare("select sort_name, filenum, sort_fields from sorts where primarykey = ?", key);
				ResultSet rs = ps.executeQuery()) {
			if (!rs.next())
				return null;
			update("delete from sorts where upper(userid) = upper(?) and sort_name = ? and filenum = ?", csTo,
					rs.getString(1), rs.getString(2));
			return insertKey("insert into sorts (userid, sort_name, filenum, snapshot_active, sort_fields) "
					+ "values (?, ?, ?, 'Y', ?)", csTo, rs.getString(1), rs.getString(2), rs.getString(3));
		}
	}

	private Integer copyFilter(Object key, String csTo) throws SQLException {
		Integer nFirst = null;
		try (PreparedStatement ps = prepare("select b.filter_name, b.file_number, b.line_number, b.criteria, "
				+ "b.profile_flag, b.snapshot_flag, b.link_file from filters a join filters b on b.user_name = a.user_name "
				+ "and b.filter_name = a.filter_name and b.file_number = a.file_number where a.primarykey = ? "
				+ "order by b.line_number", key); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				if (rs.getInt(3) == 1)
					update("delete from filters where upper(user_name) = upper(?) and filter_name = ? and file_number = ?",
							csTo, rs.getString(1), rs.getString(2));
				int nKey = insertKey("insert into filters (user_name, filter_name, file_number, line_number, criteria, "
						+ "profile_flag, snapshot_flag, snapshot_active, link_file) values (?, ?, ?, ?, ?, ?, ?, 'Y', ?)", csTo,
						rs.getString(1), rs.getString(2), rs.getInt(3), rs.getString(4), rs.getString(5), rs.getString(6),
						rs.getString(7));
				if (rs.getInt(3) == 1)
					nFirst = nKey;
			}
		}
		return nFirst;
	}

	/**
	 * Starts the server on the port of the setting mill.port (8080) with a database file under
	 * target/, then the applet host with SnapshotSetup for the user of the setting mill.user (bob).
	 */
	public static void main(String[] args) throws Exception {
		MillServer server = new MillServer(Integer.getInteger("mill.port", 8080), "jdbc:h2:./target/milldb");
		Map<String, String> params = new HashMap<>();
		params.put("url", "scripts/mill/MillMoon.dll?Snapshot?user=" + System.getProperty("mill.user", "bob"));
		params.put("background", "C0C0C0");
		AppletHost.open("SnapshotSetup", server.getCodeBase(), params);
	}
}
