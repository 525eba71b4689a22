/* Stand-in for the host agent's URL resource: the last-modified time of a URL. */
package org.zeroturnaround.javarebel.support;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import org.zeroturnaround.javarebel.Resource;

public class URLResource implements Resource {
  private final URL url;

  public URLResource(URL url) {
    this.url = url;
  }

  public long lastModified() {
    try {
      if ("file".equals(url.getProtocol())) {
        return new File(url.toURI()).lastModified();
      }
      URLConnection connection = url.openConnection();
      connection.setUseCaches(false);
      return connection.getLastModified();
    }
    catch (IOException e) {
      return 0;
    }
    catch (URISyntaxException e) {
      return 0;
    }
  }

  public String toString() {
    return url.toString();
  }
}
