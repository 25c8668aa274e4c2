/*
 * Holds an HTTP response's status code, status line and body text; the constructor sets all three,
 * and there are no setters.
 */
package talvonex.squashbox.core;

public class CachedHttpResponse {
	private int status = -1;
	private String statusLine = null;
	private String stream = null;
	
	public CachedHttpResponse(int status, String statusLine, String stream) {
		this.status = status;
		this.statusLine = statusLine;
		this.stream = stream;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getStatusLine() {
		return statusLine;
	}
	
	public String getStream() {
		return stream;
	}
}
