/*
 * Sends one file to the browser as a download: its content type from the servlet context (or
 * application/octet-stream), its name as the attachment's file name, then its bytes.
 */
package no.prinetix.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Download {

	public void downloadFile(HttpServletRequest req, HttpServletResponse res, String path) throws IOException
	{
		File file = new File(path);
		InputStream in = new FileInputStream(file);
		try
		{
			String contentType = req.getServletContext().getMimeType(file.getName());
			res.setContentType(contentType != null ? contentType : "application/octet-stream");
			res.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
			res.setContentLength((int) file.length());
			OutputStream out = res.getOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
			out.flush();
		}
		finally
		{
			in.close();
		}
	}
}
