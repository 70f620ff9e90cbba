/*
 * Keeps app settings as one XML element: getXMLString writes TabID and a version as attributes,
 * getObjectFromXMLString parses them back, and LoadDataFromXml and writeXml move that text between
 * the file at QCHelper.PathFileXmlSettings and QCHelper.Settings.
 */
package com.garbemex.qcop;

import com.garbemex.classes.QCHelper;

import java.io.File;

public class QCSettings {

	//Global Variables
	public double ApplicationVersion = 1;
	public int TabID = 0;

	public QCSettings(){
		ApplicationVersion = 1;
	}	

	public String getXMLString(){
		
		String Root = "<QCSettings ";
		Root = Root + "ApplicationVersion" + "=\"" + String.valueOf(QCHelper.APP_VERSION) + "\" ";		
		Root = Root + "TabID" + "=\"" + String.valueOf(TabID) + "\" ";
		Root = Root + "/>";
		
		return Root;
	}
	
	public static QCSettings getObjectFromXMLString(String xmlString){
		
		QCSettings qcSettings = null;		
		
		// Text without this element yields null, and LoadDataFromXml then stores that null in
		// QCHelper.Settings.
		if(xmlString.contains("<QCSettings")){
			
			qcSettings = new QCSettings();

			// A failed version read is ignored, which leaves the value 1. A failed TabID read is
			// not caught and reaches the caller.
			try {
				qcSettings.ApplicationVersion =  QCHelper.getNodeValueInt(xmlString, "ApplicationVersion");
			} catch (Exception e) {
			}
			qcSettings.TabID =  QCHelper.getNodeValueInt(xmlString, "TabID");
			
		}
		
		
		return qcSettings;
		
	}

	public static void LoadDataFromXml() throws Exception{
		
		File FileXml = new File(QCHelper.PathFileXmlSettings);
		//Check if File Exists
		boolean bExists = FileXml.exists();
		if(bExists == true) {
            QCHelper.Settings = getObjectFromXMLString(QCHelper.readXMLFile(QCHelper.PathFileXmlSettings, true));			
		}	
		
	}

	public void writeXml(){
		QCHelper.writeXMLFile(QCHelper.PathFileXmlSettings, this.getXMLString());
	}
	

}
