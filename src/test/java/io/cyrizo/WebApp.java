/*
 * Test helper: calls the app's servlets the way the container does. The servlet class for a path
 * is read from WEB-INF/web.xml, and every call of one WebApp shares one session, as a browser with
 * a cookie does.
 */
package io.cyrizo;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebApp {
    /**
     * Backs the mocked session: whatever a servlet sets is what sessionAttributes hands to the
     * tests.
     */
    private final Map<String, Object> attributes = new HashMap<>();
    private final HttpSession session = mock(HttpSession.class);

    public WebApp() {
        // The id is tied to this instance, so code keyed on the session id sees one session per
        // WebApp.
        when(session.getId()).thenReturn("test-session-" + System.identityHashCode(this));
        // Only getAttribute and setAttribute are wired to the map; every other session method
        // keeps Mockito's default answer, such as null or doing nothing.
        when(session.getAttribute(anyString())).thenAnswer(call -> attributes.get(call.getArgument(0)));
        doAnswer(call -> attributes.put(call.getArgument(0), call.getArgument(1))).when(session).setAttribute(anyString(), org.mockito.ArgumentMatchers.any());
    }

    public Map<String, Object> sessionAttributes() {
        return attributes;
    }

    /**
     * Sends a request to the servlet mapped at path and gives the body of its answer; params are
     * name, value pairs.
     */
    public String call(String method, String path, String body, String... params) throws Exception {
        // LinkedHashMap keeps the pairs in order, and a repeated name replaces the earlier value:
        // "start","0" then "start","2" leaves start = 2.
        Map<String, String[]> parameters = new LinkedHashMap<>();
        // An odd count of params throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2)
            parameters.put(params[i], new String[] { params[i + 1] });
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getMethod()).thenReturn(method);
        when(request.getServletPath()).thenReturn(path);
        when(request.getParameterMap()).thenReturn(parameters);
        // Returns the first value of the name, or null when it was not given.
        when(request.getParameter(anyString())).thenAnswer(call -> {
            String[] values = parameters.get(call.<String>getArgument(0));
            return values == null ? null : values[0];
        });
        when(request.getSession()).thenReturn(session);
        // Both forms of getSession return the same session, so getSession(false) never yields null
        // here.
        when(request.getSession(org.mockito.ArgumentMatchers.anyBoolean())).thenReturn(session);
        // A null body reads as empty; the reader is made once per call, so the body can be read
        // only once.
        when(request.getReader()).thenReturn(new BufferedReader(new StringReader(body == null ? "" : body)));
        when(request.getContentType()).thenReturn("text/plain");
        HttpServletResponse response = mock(HttpServletResponse.class);
        StringWriter out = new StringWriter();
        when(response.getWriter()).thenReturn(new PrintWriter(out));
        // HttpServlet.service picks doGet, doPost and so on from getMethod, as the container does;
        // init is never called.
        servletFor(path).service(request, response);
        return out.toString();
    }

    /**
     * The servlet's answer must be JSON text, or the JSONObject constructor throws.
     */
    public JSONObject json(String method, String path, String body, String... params) throws Exception {
        return new JSONObject(call(method, path, body, params));
    }

    /**
     * web.xml is parsed again on every call and a new servlet is built each time, so nothing kept
     * in servlet fields survives between calls.
     */
    private static HttpServlet servletFor(String path) throws Exception {
        Document webXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/webapp/WEB-INF/web.xml"));
        String name = null;
        NodeList mappings = webXml.getElementsByTagName("servlet-mapping");
        for (int i = 0; i < mappings.getLength(); i++) {
            Element mapping = (Element) mappings.item(i);
            // The url-pattern must match the path exactly, with no wildcards; when several
            // mappings match, the last one wins.
            if (path.equals(text(mapping, "url-pattern")))
                name = text(mapping, "servlet-name");
        }
        NodeList servlets = webXml.getElementsByTagName("servlet");
        for (int i = 0; i < servlets.getLength(); i++) {
            Element servlet = (Element) servlets.item(i);
            // When no mapping was found, name stays null, so no servlet matches and the loop falls
            // through to the exception.
            if (text(servlet, "servlet-name").equals(name))
                return (HttpServlet) Class.forName(text(servlet, "servlet-class")).getDeclaredConstructor().newInstance();
        }
        throw new IllegalArgumentException("No servlet is mapped at " + path);
    }

    private static String text(Element element, String tag) {
        // Returns the trimmed text of the first element with that tag under element; a missing tag
        // ends in a NullPointerException.
        return element.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
