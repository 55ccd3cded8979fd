/*
 * Loads document metadata from XML files bundled in the app's assets. Each public lookup opens an
 * asset through the context's AssetManager and streams it through a SAX parser into the single
 * DocInfoHandler built in the constructor. It then asks that handler for one kind of result: a
 * DocInfo, the ContentsInfo covering a page address, or a DocumentImage. Failures along the way
 * are logged and turned into a null return rather than thrown. Every call parses into the same
 * handler object, so concurrent calls would share its state.
 */
package com.rallavio.lib.database;

import android.content.res.AssetManager;
import android.util.Log;

import com.rallavio.lib.docinfo.DocInfoException;
import com.rallavio.lib.docinfo.DocInfoHandler;
import com.rallavio.lib.docinfo.InfoType;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AssetDocLoader {

    private android.content.Context context;
    /**
     * Created once per loader from the InfoType given to the constructor; every parse in this
     * class feeds this same instance.
     */
    private DocInfoHandler saxHandler;

    public AssetDocLoader(android.content.Context context, InfoType infotype) {
        this.context = context;
        this.saxHandler = new DocInfoHandler(infotype);
    }

    /**
     * Builds a new SAX parser from the platform factory and runs it over the stream, with the
     * given handler receiving the events. The finally block closes the stream whether parsing
     * succeeds or throws, so the caller hands over the stream and must not reuse it.
     */
    private void parseXml(DefaultHandler handler, InputStream is)
            throws IOException, ParserConfigurationException, SAXException {

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(is)); // throw IOException

        } finally {
            is.close();
        }
    }

    /**
     * Returns the DocInfo described by the asset at docXmlPath. It returns null when the path or
     * handler is null, the asset cannot be opened, parsing throws, or the handler throws
     * DocInfoException. The handler is queried only after a parse has completed without an
     * exception.
     */
    public DocInfo getDocInfo(String docXmlPath) {
        DocInfo docInfo = null;

        if (docXmlPath == null) {
            Log.e("DocumentInfoAsset", "[601_DOC] getDocInfoFromAsset() - docXmlPath is null");
            return docInfo;
        }
        Log.e("DocumentInfoAsset", "[601_DOC] getDocInfoFromAsset() - docXmlPath ---> " + docXmlPath);
        if (saxHandler == null) {
            Log.e("DocumentInfoAsset", "[601_DOC] getDocInfoFromAsset() - sax_image_handler is null");
            return docInfo;
        }

        AssetManager assetManager = this.context.getResources().getAssets();

        if (assetManager == null) {
            Log.e("DocumentInfoAsset", "[601_DOC] getLocalCentent() - failed to get instance of assetManager");
        }

        InputStream is = null;
        // Any exception from open, including a missing asset, ends the lookup with null.
        try {
            is = assetManager.open(docXmlPath);
        } catch (Exception e) {
            Log.e("DocumentInfoAsset", "[601_DOC] getLocalContentsInfo() - failed to open document xml file : " + docXmlPath);
            return docInfo;
        }

        try {
            parseXml(saxHandler, is);
        } catch (Exception e) {
            Log.e("DocumentInfoAsset", "[601_DOC] getDocInfoFromAsset() - Exception@doXmlParser : " + e.getMessage());
            e.printStackTrace();
            return docInfo;
        }

        try {
            docInfo = saxHandler.getDocumentInfo();
        } catch (DocInfoException e) {
            Log.e("DocumentInfoAsset", "[601_DOC] getDocInfoFromAsset() - Exception@getDocumentInfo : " + e.getMessage());
            e.printStackTrace();
            return docInfo;
        }

        return docInfo;
    }

    /**
     * Ignores any caller path and always reads the fixed index asset doc_data/doc_info.xml, then
     * asks the resulting DocXmlIndex for the first entry whose range covers pageAddr. A null
     * context skips everything and returns null, as do open, parse or handler failures and an
     * address that no entry covers.
     */
    public ContentsInfo getContentsInfo(long pageAddr) {
        ContentsInfo ret = null;

        if (saxHandler == null) {
            Log.e("DocumentInfoAsset", "[601_DOC] getContentsName() - sax_image_handler is null");
            return ret;
        }

        if (this.context != null) {
            AssetManager assetManager = this.context.getResources().getAssets();

            if (assetManager == null) {
                Log.e("DocumentInfoAsset", "[601_DOC] getLocalCentent() - failed to get instance of assetManager");
            }

            InputStream is = null;
            try {
                is = assetManager.open("doc_data/doc_info.xml");
            } catch (Exception e) {
                Log.e("DocumentInfoAsset", "[601_DOC] getLocalContentsInfo() - failed to open document xml file : "
                        + "doc_data/doc_info.xml");
                return ret;
            }

            try {
                parseXml(saxHandler, is);
            } catch (Exception e) {
                Log.e("DocumentInfoAsset", "[601_DOC] getLocalContentsInfo() - Exception@doXmlParser : " + e.getMessage());
                e.printStackTrace();
                return ret;
            }

            try {
                // A null index leaves ret null without being treated as an error.
                final DocXmlIndex index = saxHandler.getXmlInfo();
                if (index != null)
                    ret = index.findContents(pageAddr);
            } catch (DocInfoException e) {
                Log.e("DocumentInfoAsset", "[601_DOC] getLocalContentsInfo() - Exception@getDocumentInfo : " + e.getMessage());
                e.printStackTrace();
                return ret;
            }

        }

        return ret;
    }

    /**
     * Follows the same open, parse and query sequence as getDocInfo, but reads the handler's image
     * description and returns null on any failure.
     */
    public DocumentImage getImageInfo2(String docXmlPath) {
        DocumentImage image_info = null;

        AssetManager assetManager = this.context.getResources().getAssets();

        if (assetManager == null) {
            Log.e("DocumentInfoAsset", "[601_DOC] getLocalCentent() - failed to get instance of assetManager");
        }

        InputStream is = null;
        try {
            is = assetManager.open(docXmlPath);
        } catch (Exception e) {
            Log.e("DocumentInfoAsset", "[601_DOC] getLocalContentsInfo() - failed to open document xml file : " + docXmlPath);
            return image_info;
        }

        try {
            parseXml(saxHandler, is);
        } catch (Exception e) {
            Log.e("DocumentInfoAsset", "[601_DOC] getImageInfo() - failed to open document xml file : " + docXmlPath);
            e.printStackTrace();
            return image_info;
        }

        try {
            image_info = saxHandler.getImageInfo();
        } catch (DocInfoException e) {
            Log.e("DocumentInfoAsset", "[601_DOC] getImageInfo() - Exception@getDocumentInfo : " + e.getMessage());
            e.printStackTrace();
            return image_info;
        }

        return image_info;
    }


    /**
     * Tests for an asset by trying to open it. An exception from open yields false. If close
     * throws after a successful open, exist is already true, so the result stays true.
     */
    public boolean assetExists(String path) {
        AssetManager assetManager = this.context.getResources().getAssets();

        if (assetManager == null) {
            Log.e("DocumentInfoAsset", "[601_DOC] getLocalCentent() - failed to get instance of assetManager");

        }

        boolean exist = false;

        try {
            InputStream is = assetManager.open(path);
            exist = true;
            is.close();
        } catch (Exception e) {
        }

        return exist;
    }
}
