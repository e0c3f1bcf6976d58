package com.melsaro.ws;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.soap.SOAPMessage;

import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.client.Call;

public class AxisAttachmentsHelper  {
	public static final String ATTACHMENT_TYPE_MIME = "MIME";
	public static final String ATTACHMENT_TYPE_DIME = "DIME";

	
	
	
	// Adds all profiled attachments to the call object
	public static void AddRequestAttachments(Vector attachments, Call call) throws Exception{
		
		for (int i=0;i<attachments.size();i++) {
			ReplayData.Attachment att = (ReplayData.Attachment )attachments.get(i);
			String aPath = att.getPath();
			String aType = att.getType();
			AttachmentPart aPart = null;
			
			try
			{
				// collect profiling data related to current attachment
				DataHandler dh = new DataHandler(new FileDataSource(aPath));
				aPart = new AttachmentPart(dh);
			}
			catch(Exception e1){}
            
			// if an attachment type has been specified, the call's
			// encapsulation format is set accordingly
			if (aType != null && aType.length() > 0)
			{

				if (aType.toUpperCase().equals(AxisAttachmentsHelper.ATTACHMENT_TYPE_DIME))
				{
					call.setProperty("attachment_encapsulation_format",
			                "axis.attachment.style.dime");				
				}
				else if (aType.toUpperCase().equals(AxisAttachmentsHelper.ATTACHMENT_TYPE_MIME))
				{
					call.setProperty("attachment_encapsulation_format",
			                "axis.attachment.style.mime");				
				}
				else
				{
					throw new Exception(StringTable.GetString("ATTACH_TYPE_NOT_SUPPORTED"));	
				}
			}
			
			call.addAttachmentPart(aPart);
		}
			
	}
	
	// Copies all received attachments to temporary files on disk and
	// registers those files in the replay data container
	public static void ProcessResponseAttachments(ReplayData replayData, SOAPMessage soapMessage)
	{
		
		if (soapMessage == null || soapMessage.countAttachments() == 0)
		{
			return;
		}
		
		Iterator it = soapMessage.getAttachments();
		
		while (it.hasNext())
		{
			OutputStream os = null;
			InputStream attIS = null;
			
			try{
			
				AttachmentPart aPart = (AttachmentPart)it.next();
				// the folder name ends with a separator on some systems only
				String sTempDir = new File(System.getProperty("java.io.tmpdir")).getPath() + File.separator;
				String sFileName = sTempDir + aPart.getContentId() + ".tmp";
				if (!isInFolderOf(sTempDir, sFileName))
				{
					throw new IOException("Invalid attachment content id: " + aPart.getContentId());
				}
				os = new FileOutputStream(sFileName);
				attIS = aPart.getDataHandler().getInputStream();
									
				copyFile(attIS, os);
				replayData.AddResponseAttachment(sFileName);
			}
			catch(Exception e){}
			finally
			{
				try {
					if (os != null)
					{
						os.close();
					}
					if (attIS != null)
					{
						attIS.close();
					}
				}
				catch(Exception e1){}
			}
		}
		
	}
	
	
	// Checks that a file name built from the given prefix resolves to the
	// same folder as a plain file name appended to that prefix would
	private static boolean isInFolderOf(String sPrefix, String sFileName) throws IOException
	{
		File expected = new File(sPrefix + "x").getCanonicalFile().getParentFile();
		File actual = new File(sFileName).getCanonicalFile().getParentFile();
		return expected != null && expected.equals(actual);
	}
	
	public static void copyFile(InputStream is, OutputStream os) throws IOException
	{
		byte[] b = new byte[8192];
		int nr;
		while ((nr = is.read(b)) != -1) {
			os.write(b, 0, nr);
		}
	}
}
