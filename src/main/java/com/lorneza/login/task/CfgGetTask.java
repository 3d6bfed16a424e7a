/*
 * Downloads an XML configuration over HTTPS into the app's files directory and then parses it.
 * Parsing sets the vmail feature flag on the manager's config and remembers the first image URL.
 * run checks for a network first and does nothing without one. downloadConfig writes the response
 * to config.xml and passes the path to parseConfig only after the stream is closed. mImgUrl,
 * filled by parseConfig, is what downloadImage fetches into appimage.jpg. Failures are logged, not
 * thrown.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CfgGetTask extends HttpBaseTask {

    private LoginMgr mMgr = null;
    private String mImgUrl = null;

    public CfgGetTask(LoginMgr mgr) {
        super("ImgGetTask");
        mMgr = mgr;
    }

    @Override
    public void run() {
        if (NetMonitor.detectNetwork(mMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE) {
            ProtoLog.error("CfgGetTask.run, no network");
            return;
        }
        downloadConfig();
    }

    private void downloadConfig() {
        // The file is overwritten on each run. Opening the FileOutputStream truncates it before
        // the request is sent, so a failed download leaves an empty or partial config.xml and
        // parseConfig is skipped.
        String local = mMgr.getSDK().getContext().getFilesDir() + "/config.xml";
        HttpClient client = getHttpsClient();
        HttpGet request = new HttpGet();
        BufferedOutputStream bout = null;
        try {
            bout = new  BufferedOutputStream(new FileOutputStream(local));
            request.setURI(new URI("https://udb.example/config.xml"));
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            // With no entity nothing is written, but the empty file is still parsed, and the parse
            // error is caught and logged inside parseConfig.
            if (entity != null) {
                entity.writeTo(bout);
            }
            bout.flush();
            // The stream is closed before parsing so the parser reads the fully flushed file. The
            // finally block closes it again for paths where an exception skipped this line.
            bout.close();
            parseConfig(local);
        } catch (Exception e) {
            ProtoLog.error("CfgGetTask.downloadConfig, e=" + e.getMessage());
        } finally {
            if (bout != null) {
                try {
                    bout.close();
                } catch (Exception e) {
                    ProtoLog.error("CfgGetTask.downloadConfig, close e=" + e.getMessage());
                }
            }
        }
    }

    private void parseConfig(String file){
        DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
        // do not expand entity references from the downloaded document
        domfac.setExpandEntityReferences(false);
        try {
            DocumentBuilder dombuilder = domfac.newDocumentBuilder();
            Document doc = dombuilder.parse(new File(file));
            Element root = doc.getDocumentElement();
            if (root != null) {
                //Element image
                NodeList imglist = root.getElementsByTagName("image");
                if (imglist != null && imglist.getLength() != 0) {
                    org.w3c.dom.Node nimg = imglist.item(0);
                    if (nimg != null) {
                        mImgUrl = nimg.getTextContent();
                    }
                }
                //Element features
                NodeList featurelist = root.getElementsByTagName("features");
                if (featurelist != null && featurelist.getLength() != 0) {
                    Element features = (Element)featurelist.item(0);
                    // Walks only the direct children of the first features element. Every element
                    // child named feature-vmail is applied in turn, so the last one wins; without
                    // any, the config flag is left untouched.
                    for (int i = 0; i < features.getChildNodes().getLength(); i++) {
                        org.w3c.dom.Node fnode = features.getChildNodes().item(i);
                        if (fnode != null && fnode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE &&
                                fnode.getNodeName().equals("feature-vmail")) {
                            String val = fnode.getTextContent();
                            // Numeric text maps zero to false and anything else to true, e.g. "0"
                            // gives false and "2" gives true. Empty text, or text Integer.valueOf
                            // rejects such as " 1" or "yes", falls back to true.
                            if (val != null && val.length() != 0) {
                                try {
                                    int v = Integer.valueOf(val);
                                    mMgr.getConfig().feature_vmail = (v != 0 ? true : false);
                                } catch (Exception e) {
                                    mMgr.getConfig().feature_vmail = true;
                                }
                            } else {
                                mMgr.getConfig().feature_vmail = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Values already assigned before a failure are kept.
            ProtoLog.error("CfgGetTask.parseConfig, exception=" + e.getMessage());
        }
    }

    /**
     * Does nothing unless parseConfig found an image URL. The fetched body replaces appimage.jpg
     * in the files directory.
     */
    private void downloadImage(){
        if (mImgUrl != null) {
            String local = mMgr.getSDK().getContext().getFilesDir() + "/appimage.jpg";
            HttpClient client = getHttpsClient();
            HttpGet request = new HttpGet();
            try {
                BufferedOutputStream bout = new  BufferedOutputStream(new FileOutputStream(local));
                request.setURI(new URI(mImgUrl));
                HttpResponse response = client.execute(request);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    entity.writeTo(bout);
                }
                bout.flush();
                bout.close();
            } catch (Exception e) {
                ProtoLog.error("CfgGetTask.downloadImage, e=" + e.getMessage());
            }
        }
    }
}
