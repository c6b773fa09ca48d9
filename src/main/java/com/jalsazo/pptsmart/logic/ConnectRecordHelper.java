/*
 * Keeps the known connections in two forms: an XML DOM document cached from the file at
 * Global.GetConnectRecordPath, and an in-memory list of ConnectRecord objects built from it. Each
 * record element holds PCName, IP, LastTime, Type and a FileOpenRecords child. Writers change the
 * document and the list in the same way and then write the whole document back with Save. Both
 * forms therefore keep the most recently added record first, so list index i matches the i-th
 * record element. FileOpenRecordHelper edits the file entries through GetDocument,
 * SelectSingleNode, ToXPathLiteral and Save.
 */
package com.jalsazo.pptsmart.logic;

import com.jalsazo.pptsmart.Global;
import com.jalsazo.pptsmart.model.ConnectRecord;
import com.jalsazo.pptsmart.model.FileOpenRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConnectRecordHelper {
  /**
   * Cached DOM; null means not yet loaded. DeleteAll sets it back to null so that the next
   * GetDocument builds it again.
   */
  private static Document doc = null;
  /**
   * Records in the same order as the document's record elements. An empty list means not yet
   * loaded, which getConnectRecordList uses as its load trigger.
   */
  private static List<ConnectRecord> list = new ArrayList<ConnectRecord>();

  /**
   * The document is loaded once and cached. A file that cannot be read or parsed gives a new, empty
   * document, which the next save writes over it.
   */
  public static Document GetDocument() {
    if (doc == null) {
      DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = null;
      try {
        builder = builderFactory.newDocumentBuilder();
        String ConnectRecordPath = Global.GetConnectRecordPath();
        File XmlFile = new File(ConnectRecordPath);
        if (XmlFile.exists()) {
          // 读取XML
          doc = builder.parse(XmlFile);
        } else {
          // 新建XML
          doc = builder.newDocument();
        	// A newly built document has no root element, so the root is created here.
        	Element root = doc.getDocumentElement();
    	    if (root == null) {
    	    	root = doc.createElement("ConnectRecords");
    	    	doc.appendChild(root);
    	    }
        }
      } catch (ParserConfigurationException e) {
        e.printStackTrace();
      } catch (SAXException | IOException e) {
        e.printStackTrace();
        // builder is set at this point, because SAXException and IOException can only come from
        // parse, after newDocumentBuilder has succeeded.
        doc = builder.newDocument();
        doc.appendChild(doc.createElement("ConnectRecords"));
      }
    }
    return doc;
  }

  /**
   * Records not yet loaded are left alone; they load with IsAvailable false anyway.
   */
  public static void Reset() {
    // 把所有设备都设置为无效
    for (int i = 0; i < list.size(); i++) {
      list.get(i).setIsAvailable(false);
    }
  }

  /**
   * Fills the list from the document only while it is empty, so with no stored records the
   * document is read again on each call and yields nothing. Non-element children of the root, such
   * as whitespace text, are skipped. Each record element must contain PCName, IP, LastTime, Type
   * and FileOpenRecords.
   */
  public static List<ConnectRecord> getConnectRecordList() {
    // 加载文件
    if (list.size() == 0) {
      // 从XML中读出来
      Document document = GetDocument();
      Element rootElement = document.getDocumentElement();
      NodeList nodes = rootElement.getChildNodes();
      for (int i = 0; i < nodes.getLength(); i++) {
        Node node = nodes.item(i);
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          Element child = (Element) node;
          ConnectRecord cr = new ConnectRecord();
          cr.setPCName(child.getElementsByTagName("PCName").item(0).getTextContent());
          cr.setIP(child.getElementsByTagName("IP").item(0).getTextContent());
          cr.setLastTime(child.getElementsByTagName("LastTime").item(0).getTextContent());
          // Availability is not stored in the file; only a scan sets it back to true.
          cr.setIsAvailable(false);
          cr.setType(Integer.valueOf(child.getElementsByTagName("Type").item(0).getTextContent()));
          // Parse File
          NodeList FileOpenRecords = child.getElementsByTagName("FileOpenRecords").item(0)
              .getChildNodes();
          List<FileOpenRecord> filelist = new ArrayList<FileOpenRecord>();
          for (int j = 0; j < FileOpenRecords.getLength(); j++) {
            // Each child of FileOpenRecords is cast to Element, so the stored file may hold no
            // text nodes between file entries.
            Element Element_File = (Element) FileOpenRecords.item(j);
            FileOpenRecord fr = new FileOpenRecord();
            fr.setFileName(XMLHelper.GetValue(Element_File, "FileName"));
            fr.setFilePath(XMLHelper.GetValue(Element_File, "FilePath"));
            fr.setLastTime(XMLHelper.GetValue(Element_File, "LastTime"));
            fr.setShowType(Integer.parseInt(XMLHelper.GetValue(Element_File, "ShowType")));
            // Activation is not stored in the file either, so each loaded file starts inactive.
            fr.setIsActivated(false);
            fr.setIsReady(Boolean.valueOf(XMLHelper.GetValue(Element_File, "IsReady")));
            fr.setFileUpdateTime(XMLHelper.GetValue(Element_File, "FileUpdateTime"));
            filelist.add(fr);
          }
          cr.setFileList(filelist);
          list.add(cr);
        }
      }
    }
    return list;
  }

  /**
   * Replaces any record with the same PCName and moves it to the front in both the document and
   * the list, keeping its file history. Example: with stored records A and B, adding a new B
   * leaves B then A. B's old FileOpenRecords children move under the new element, and B's old file
   * list is given to the new object.
   */
  public static synchronized void Add(ConnectRecord cr) {
    // The stored records are read first, so that a record added before the list was ever loaded
    // does not hide them.
    getConnectRecordList();
    Document document = GetDocument();
    Element root = document.getDocumentElement();
    // ToXPathLiteral quotes the name, so quote characters in it cannot break the expression.
    Element Target = (Element) SelectSingleNode(root, "/ConnectRecords/ConnectRecord[PCName="
        + ToXPathLiteral(cr.getPCName()) + "]");
    if (Target != null) {
      Target.getParentNode().removeChild(Target);
    }
    Element node = document.createElement("ConnectRecord");
    Node PCName = document.createElement("PCName");
    PCName.setTextContent(cr.getPCName());
    node.appendChild(PCName);
    Node IP = document.createElement("IP");
    IP.setTextContent(cr.getIP());
    node.appendChild(IP);
    Node LastTime = document.createElement("LastTime");
    LastTime.setTextContent(cr.getLastTime());
    node.appendChild(LastTime);
    Node Type = document.createElement("Type");
    Type.setTextContent(String.valueOf(cr.getType()));
    node.appendChild(Type);
    Node FileOpenRecords = document.createElement("FileOpenRecords");
    if (Target != null) {
      NodeList FileOpenList = Target.getElementsByTagName("FileOpenRecords").item(0).getChildNodes();
      // appendChild moves the node out of the live list, so always take the first one
      while (FileOpenList.getLength() > 0) {
        FileOpenRecords.appendChild(FileOpenList.item(0));
      }
    }
    node.appendChild(FileOpenRecords);
    // Inserting before the first child puts the newest record first, matching list index 0.
    if (root.getFirstChild() == null) {
      root.appendChild(node);
    } else {
      root.insertBefore(node, root.getFirstChild());
    }

    // 添加到集合中
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).getPCName().equals(cr.getPCName())) {
        // The new object takes over the old file list, so the existing FileOpenRecord objects are
        // kept.
        cr.setFileList(list.get(i).getFileList());
        list.remove(i);
        break;
      }
    }
    list.add(0, cr);
    Save(document);
  }

  /**
   * Index must be a valid list index. XPath position Index+1 selects the same record because both
   * forms keep the same order; for example, Index 0 selects ConnectRecord[1].
   */
  public static void Delete(int Index) {
    Document document = GetDocument();
    Element root = document.getDocumentElement();
    // XPath positions start at 1
    Element Target = (Element) SelectSingleNode(root, "/ConnectRecords/ConnectRecord[" + (Index + 1)
        + "]");
    if (Target != null) {
      Target.getParentNode().removeChild(Target);
    }
    list.remove(Index);
    Save(document);
  }

  /**
   * Clears the cache, the file and the list. The next GetDocument then finds no file and builds a
   * new, empty document.
   */
  public static void DeleteAll() {
    doc = null;
    try {
      File XmlFile = new File(Global.GetConnectRecordPath());
      if (XmlFile.exists()) {
        XmlFile.delete();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    list = new ArrayList<ConnectRecord>();
  }

  /**
   * Writes the whole document over the file on each call. Failures are only printed, so after a
   * failed save the in-memory state is ahead of the file.
   */
  public static void Save(Document doc) {
    TransformerFactory tfactory = TransformerFactory.newInstance();
    try {
      Transformer transformer = tfactory.newTransformer();
      DOMSource source = new DOMSource(doc);
      StreamResult result = new StreamResult(new File(Global.GetConnectRecordPath()));
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.transform(source, result);
    } catch (TransformerConfigurationException e) {
      e.printStackTrace();
    } catch (TransformerException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the first node matching express, evaluated against source. Returns null when nothing
   * matches or when the expression is invalid.
   */
  public static Node SelectSingleNode(Object source, String express) {
    Node result = null;
    XPathFactory xpathFactory = XPathFactory.newInstance();
    XPath xpath = xpathFactory.newXPath();
    try {
      result = (Node) xpath.evaluate(express, source, XPathConstants.NODE);
    } catch (XPathExpressionException e) {
      e.printStackTrace();
    }
    return result;
  }

  // Builds an XPath string literal for a value, using concat() when it holds both quote kinds
  public static String ToXPathLiteral(String value) {
    // String.valueOf turns a null value into the text null.
    String text = String.valueOf(value);
    if (!text.contains("'")) {
      return "'" + text + "'";
    }
    if (!text.contains("\"")) {
      return "\"" + text + "\"";
    }
    // Example: for it's "x" the result is concat('it',"'",'s "x"'). Each apostrophe closes the
    // single-quoted part and is emitted as its own double-quoted piece.
    return "concat('" + text.replace("'", "',\"'\",'") + "')";
  }
}
