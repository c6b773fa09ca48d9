/*
 * Manages each connection's history of opened files. The history is stored as FileOpenRecord
 * elements under the FileOpenRecords element of each ConnectRecord in ConnectRecordHelper's
 * document, and as the file lists of its in-memory records. Each change edits both forms and then
 * saves the whole document through ConnectRecordHelper.Save. Some methods find the connection by
 * PCName through XPath; others use ConnectIndex into both the root's child nodes and the record
 * list, so they rely on the two having the same order. A file's IsReady flag survives being added
 * again only while its FileUpdateTime is unchanged.
 */
package com.jalsazo.pptsmart.logic;

import com.jalsazo.pptsmart.model.ConnectRecord;
import com.jalsazo.pptsmart.model.FileOpenRecord;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileOpenRecordHelper {

  /**
   * Marks every file of the named connection inactive, in memory only; activation is never written
   * to the document.
   */
  public static void Clear(String PCName) {
    for (int i = 0; i < ConnectRecordHelper.getConnectRecordList().size(); i++) {
      if (ConnectRecordHelper.getConnectRecordList().get(i).getPCName().equals(PCName)) {
        for (int j = 0; j < ConnectRecordHelper.getConnectRecordList().get(i).getFileList().size(); j++) {
          ConnectRecordHelper.getConnectRecordList().get(i).getFileList().get(j)
                  .setIsActivated(false);
        }
        break;
      }
    }
  }

  /**
   * Puts fr at the front of PCName's history and replaces any entry with the same FileName. PCName
   * must already have a record in the document, because its FileOpenRecords element is used
   * directly.
   */
  public static void Add(String PCName, FileOpenRecord fr) {
    Document document = ConnectRecordHelper.GetDocument();
    Element root = document.getDocumentElement();
    Element Target = (Element) ConnectRecordHelper.SelectSingleNode(root,
            "/ConnectRecords/ConnectRecord[PCName=" + ConnectRecordHelper.ToXPathLiteral(PCName) + "]"
                    + "/FileOpenRecords/FileOpenRecord[FileName="
                    + ConnectRecordHelper.ToXPathLiteral(fr.getFileName()) + "]");
    if (Target != null) {
      Target.getParentNode().removeChild(Target);
    }
    Element node = document.createElement("FileOpenRecord");
    Node FileName = document.createElement("FileName");
    FileName.setTextContent(fr.getFileName());
    node.appendChild(FileName);
    Node FilePath = document.createElement("FilePath");
    FilePath.setTextContent(fr.getFilePath());
    node.appendChild(FilePath);
    Node LastTime = document.createElement("LastTime");
    LastTime.setTextContent(fr.getLastTime());
    node.appendChild(LastTime);
    Node ShowType = document.createElement("ShowType");
    ShowType.setTextContent(String.valueOf(fr.getShowType()));
    node.appendChild(ShowType);
    Node FileUpdateTime = document.createElement("FileUpdateTime");
    FileUpdateTime.setTextContent(String.valueOf(fr.getFileUpdateTime()));
    node.appendChild(FileUpdateTime);
    Node IsReady = document.createElement("IsReady");
    // Target was detached above, but its children can still be read. Example: a stored entry whose
    // FileUpdateTime equals the new one keeps its stored IsReady text; a different time writes
    // false; a file not yet listed takes fr's own flag.
    if (Target != null) {
      if (XMLHelper.GetValue(Target, "FileUpdateTime").equals(fr.getFileUpdateTime())) {
        // 文件在上次读取之后没变动
        IsReady.setTextContent(XMLHelper.GetValue(Target, "IsReady"));
      } else {
        IsReady.setTextContent(String.valueOf(false));
      }
    } else {
      IsReady.setTextContent(String.valueOf(fr.getIsReady()));
    }
    node.appendChild(IsReady);
    Element FileOpenRecords = (Element) ConnectRecordHelper.SelectSingleNode(root,
            "/ConnectRecords/ConnectRecord[PCName=" + ConnectRecordHelper.ToXPathLiteral(PCName)
                    + "]/FileOpenRecords");
    // Inserting before the first child keeps the most recently opened file first.
    if (FileOpenRecords.getFirstChild() == null) {
      FileOpenRecords.appendChild(node);
    } else {
      FileOpenRecords.insertBefore(node, FileOpenRecords.getFirstChild());
    }

    // 添加到集合中
    for (int i = 0; i < ConnectRecordHelper.getConnectRecordList().size(); i++) {
      ConnectRecord cr = ConnectRecordHelper.getConnectRecordList().get(i);
      if (cr.getPCName().equals(PCName)) {
        // The in-memory list follows the same rule and writes the result onto fr before fr
        // replaces the old entry at the front. With no matching name, fr keeps its own flag.
        for (int j = 0; j < cr.getFileList().size(); j++) {
          if (cr.getFileList().get(j).getFileName().equals(fr.getFileName())) {
            if (cr.getFileList().get(j).getFileUpdateTime().equals(fr.getFileUpdateTime())) {
              // 文件在上次读取之后没变动
              fr.setIsReady(cr.getFileList().get(j).getIsReady());
            } else {
              fr.setIsReady(false);
            }
            cr.getFileList().remove(j);
            break;
          }
        }
        cr.getFileList().add(0, fr);
        break;
      }
    }

    ConnectRecordHelper.Save(document);
  }

  /**
   * True only if some connection has an entry with both this FileName and this FileUpdateTime, and
   * that entry's IsReady text parses as true. The first match in document order decides.
   */
  public static boolean IsFileReady(String FileName, String FileUpdateTime) {
    Document document = ConnectRecordHelper.GetDocument();
    Element root = document.getDocumentElement();
    Element FileTarget = (Element) ConnectRecordHelper.SelectSingleNode(
            root,
            "/ConnectRecords/ConnectRecord/FileOpenRecords/FileOpenRecord[FileName="
                    + ConnectRecordHelper.ToXPathLiteral(FileName)
                    + "][FileUpdateTime=" + ConnectRecordHelper.ToXPathLiteral(FileUpdateTime) + "]");
    return FileTarget == null ? false : Boolean.valueOf(XMLHelper.GetValue(FileTarget, "IsReady"));
  }

  /**
   * ConnectIndex indexes the root's child nodes directly, so the root must hold only record
   * elements, as it does in documents built by ConnectRecordHelper.Add. Only the first entry with
   * a matching name is removed, in each form.
   */
  public static void Delete(int ConnectIndex, FileOpenRecord fr) {
    Document document = ConnectRecordHelper.GetDocument();
    Element rootElement = document.getDocumentElement();
    NodeList nodes = rootElement.getChildNodes();
    Node ConnectNode = nodes.item(ConnectIndex);
    NodeList FileList = ((Element) ConnectNode).getElementsByTagName("FileOpenRecords").item(0)
            .getChildNodes();
    for (int i = 0; i < FileList.getLength(); i++) {
      Element Element_File = (Element) FileList.item(i);
      if (fr.getFileName().equals(Element_File.getElementsByTagName("FileName").item(0).getTextContent())) {
        Element_File.getParentNode().removeChild(Element_File);
        break;
      }
    }

    for (int i = 0; i < ConnectRecordHelper.getConnectRecordList().get(ConnectIndex).getFileList()
            .size(); i++) {
      if (ConnectRecordHelper.getConnectRecordList().get(ConnectIndex).getFileList().get(i)
              .getFileName().equals(fr.getFileName())) {
        ConnectRecordHelper.getConnectRecordList().get(ConnectIndex).getFileList().remove(i);
        break;
      }
    }

    ConnectRecordHelper.Save(document);
  }

  /**
   * Empties the file history of the connection at ConnectIndex in both the document and the list,
   * using the same index rules as Delete.
   */
  public static void DeleteAll(int ConnectIndex) {
    Document document = ConnectRecordHelper.GetDocument();
    Element rootElement = document.getDocumentElement();
    NodeList nodes = rootElement.getChildNodes();
    Node ConnectNode = nodes.item(ConnectIndex);
    Node FileOpenRecords = ((Element) ConnectNode).getElementsByTagName("FileOpenRecords").item(0);
    NodeList FileList = FileOpenRecords.getChildNodes();
    // removeChild shrinks the live list, so always take the first one
    while (FileList.getLength() > 0) {
      Element Element_File = (Element) FileList.item(0);
      FileOpenRecords.removeChild(Element_File);
    }

    // The record gets a new empty list instead of having its old list cleared.
    ConnectRecordHelper.getConnectRecordList().get(ConnectIndex)
            .setFileList(new ArrayList<FileOpenRecord>());
    ConnectRecordHelper.Save(document);
  }

  /**
   * Sets IsReady to true for FileName under the connection at ConnectIndex. In memory only the
   * first match changes, while in the document every entry with that name is updated.
   */
  public static void SetReady(int ConnectIndex, String FileName) {
    // Update in-memory list
    for (int i = 0; i < ConnectRecordHelper.getConnectRecordList().get(ConnectIndex).getFileList()
            .size(); i++) {
      if (ConnectRecordHelper.getConnectRecordList().get(ConnectIndex).getFileList().get(i)
              .getFileName().equals(FileName)) {
        ConnectRecordHelper.getConnectRecordList().get(ConnectIndex).getFileList().get(i)
                .setIsReady(true);
        break;
      }
    }

    // Save
    Document document = ConnectRecordHelper.GetDocument();
    Element rootElement = document.getDocumentElement();
    NodeList nodes = rootElement.getChildNodes();
    Node ConnectNode = nodes.item(ConnectIndex);
    NodeList FileList = ((Element) ConnectNode).getElementsByTagName("FileOpenRecords").item(0)
            .getChildNodes();
    for (int i = 0; i < FileList.getLength(); i++) {
      Element Element_File = (Element) FileList.item(i);
      if (FileName.equals(Element_File.getElementsByTagName("FileName").item(0)
              .getTextContent())) {
        Element_File.getElementsByTagName("IsReady").item(0).setTextContent(String.valueOf(true));
      }
    }
    ConnectRecordHelper.Save(document);
  }

  /**
   * Collects ready files from all connections in list order and keeps the first occurrence of each
   * FileName. The result holds the same FileOpenRecord objects, not copies. Example: connection A
   * with ready files x and y, and connection B with ready file x, give x from A and then y.
   */
  public static List<FileOpenRecord> GetPreviewList() {
    List<FileOpenRecord> list = new ArrayList<FileOpenRecord>();
    for (int i = 0; i < ConnectRecordHelper.getConnectRecordList().size(); i++) {
      for (int j = 0; j < ConnectRecordHelper.getConnectRecordList().get(i).getFileList().size(); j++) {
        if (ConnectRecordHelper.getConnectRecordList().get(i).getFileList().get(j).getIsReady()) {
          // 查找是不是有重复的文件名
          boolean IsExist = false;
          for (int k = 0; k < list.size(); k++) {
            if (list.get(k).getFileName()
                    .equals(ConnectRecordHelper.getConnectRecordList().get(i).getFileList().get(j)
                            .getFileName())) {
              IsExist = true;
              break;
            }
          }
          if (!IsExist) {
            list.add(ConnectRecordHelper.getConnectRecordList().get(i).getFileList().get(j));
          }
        }
      }
    }
    return list;
  }
}
