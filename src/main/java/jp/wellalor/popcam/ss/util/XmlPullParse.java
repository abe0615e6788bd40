/*
 * Parses a shop XML feed into DownloadShopData records. Each data element starts a new record, and
 * the text of its child elements is stored by tag name. One readXml returns every record and only
 * logs parse or read errors, keeping the records finished before the error. The other stops at the
 * first record whose id matches and rethrows errors as IOException. Each instance holds one pull
 * parser, and setInput restarts it on every call.
 */
package jp.wellalor.popcam.ss.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.wellalor.popcam.ss.data.DownloadShopData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlPullParse {
	/** xmlParser */
	private XmlPullParser xmlParser = null;
	public XmlPullParse() {
        xmlParser = Xml.newPullParser();
	}

	/**
	 * XMLを解析します。
	 */
    public ArrayList<DownloadShopData> readXml(InputStream in){

    	ArrayList<DownloadShopData> ref = new ArrayList<DownloadShopData>();
    	DownloadShopData sortStreamData = null;

    	// Holds the name of the element that is currently open. It is cleared at each end tag, so
    	// whitespace between elements is not stored into any field.
    	String tag = "";
        try {

        	xmlParser.setInput(in, "UTF-8");

        	while (true) {
        		// next() also reports whitespace as TEXT events, and the tag check filters these
        		// out.
        		int eventType = xmlParser.next();

        		if (eventType == XmlPullParser.END_DOCUMENT) {

        			break;

        		} else {

        			switch (eventType) {

        			case XmlPullParser.START_TAG:

        				tag = xmlParser.getName();
        				// Each data start tag begins a new record. Its fields are filled by the
        				// TEXT events that follow.
        				if (tag.equals("data")) {
        					sortStreamData = new DownloadShopData();

        				}
        				break;

        			case XmlPullParser.END_TAG:

        				tag = "";
        				if (xmlParser.getName().equals("data")) {
        					// A record is added only when its data element closes.
        					ref.add(sortStreamData);

        				}
        				break;

        			case XmlPullParser.TEXT:
        				String str = xmlParser.getText();

        				if (tag.equals("type")) {
        					// type, price, number and new are parsed with Integer.valueOf.
        					// Non-numeric text throws NumberFormatException, which neither catch
        					// block handles.
        					sortStreamData.setType(Integer.valueOf(str));

        				}else if (tag.equals("id")) {
        					sortStreamData.setId(str);

        				}else if (tag.equals("date")) {
        					sortStreamData.setDate(str);

        				}else if (tag.equals("title")) {
        					sortStreamData.setTitle(str);

        				}else if (tag.equals("summary")) {
        					sortStreamData.setSummary(str);

        				}else if (tag.equals("price")) {
        					sortStreamData.setPrice(Integer.valueOf(str));

        				}else if (tag.equals("number")) {
        					sortStreamData.setNumber(Integer.valueOf(str));

        				}else if (tag.equals("productid")) {
        					sortStreamData.setProductId(str);

        				}else if (tag.equals("path")) {
        					sortStreamData.setPath(str);

        				}else if (tag.equals("image")) {
        					sortStreamData.setImage(str);

        				}else if (tag.equals("banner")) {
        					sortStreamData.setBanner(str);

        				}else if (tag.equals("new")) {
        					sortStreamData.setNewItem(Integer.valueOf(str));

        				}
        				break;
        			}

        		}
        	}
        } catch (XmlPullParserException e) {

        	// The parse error is only logged, and the records completed before it are still
        	// returned.
        	e.printStackTrace();

        } catch (IOException e) {

        	e.printStackTrace();
        }
    	return ref;
    }

	/**
	 * XMLを解析し、指定IDのデータのみを返します。
	 */
    public ArrayList<DownloadShopData> readXml(InputStream in, String sortId) throws IOException {

    	ArrayList<DownloadShopData> ref = new ArrayList<DownloadShopData>();
    	DownloadShopData sortStreamData = null;

    	String tag = "";
    	// flg becomes false once a record with the wanted id closes, so the rest of the stream is
    	// never read.
    	boolean flg = true;
        try {

        	xmlParser.setInput(in, "UTF-8");

        	while (flg) {
        		int eventType = xmlParser.next();
        		if (eventType == XmlPullParser.END_DOCUMENT) {

        			break;

        		} else {

        			switch (eventType) {

        			case XmlPullParser.START_TAG:

        				tag = xmlParser.getName();
        				if (tag.equals("data")) {
        					sortStreamData = new DownloadShopData();

        				}
        				break;

        			case XmlPullParser.END_TAG:

        				tag = "";
        				if (xmlParser.getName().equals("data")) {
        					// sortId must be non-null. It is compared with the id of the record
        					// that just closed.
        					if (sortId.equals(sortStreamData.getId())) {
        						ref.add(sortStreamData);
        						flg = false;
        					}
        				}
        				break;

        			case XmlPullParser.TEXT:
        				String str = xmlParser.getText();

        				if (tag.equals("type")) {
        					sortStreamData.setType(Integer.valueOf(str));

        				}else if (tag.equals("id")) {
        					sortStreamData.setId(str);

        				}else if (tag.equals("date")) {
        					sortStreamData.setDate(str);

        				}else if (tag.equals("title")) {
        					sortStreamData.setTitle(str);

        				}else if (tag.equals("summary")) {
        					sortStreamData.setSummary(str);

        				}else if (tag.equals("price")) {
        					sortStreamData.setPrice(Integer.valueOf(str));

        				}else if (tag.equals("number")) {
        					sortStreamData.setNumber(Integer.valueOf(str));

        				}else if (tag.equals("productid")) {
        					sortStreamData.setProductId(str);

        				}else if (tag.equals("path")) {
        					sortStreamData.setPath(str);

        				}else if (tag.equals("image")) {
        					sortStreamData.setImage(str);

        				}else if (tag.equals("banner")) {
        					sortStreamData.setBanner(str);

        				}else if (tag.equals("new")) {
        					sortStreamData.setNewItem(Integer.valueOf(str));

        				}
        				break;
        			}

        		}
        	}
        } catch (XmlPullParserException e) {

        	e.printStackTrace();
        	// The parser error is wrapped in IOException, so callers handle a single exception
        	// type.
        	throw new IOException(e);

        } catch (IOException e) {

        	e.printStackTrace();
        	throw e;
        }
    	// The list is empty when no record matches, and otherwise holds exactly one element. A
    	// malformed feed or a read error throws instead.
    	return ref;
    }
}
