/*
 * Keeps an ordered list of document links, each a title, a URL and a document type. Both add
 * overloads reject an entry whose three fields all equal those of an existing one, and the two
 * remove overloads differ in how they match.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClassDocumentationInfo;

import java.util.LinkedList;
import java.util.List;

public class ElementClassDocumentationInfoImpl implements IMutableElementClassDocumentationInfo {

	LinkedList<IElementClassDocumentationInfo.IDocumentUrl> documents = new LinkedList<IElementClassDocumentationInfo.IDocumentUrl>();
	
	public List<IElementClassDocumentationInfo.IDocumentUrl> getDocumentUrls() {
		return documents;
	}
	
	public boolean addDocument(String title, String url, IElementClassDocumentationInfo.IDocumentUrl.EDocType type) {
		for (IElementClassDocumentationInfo.IDocumentUrl doc : documents) {
			// All three fields must match to count as a repeat: the same title and URL with a
			// different type is appended. Stored titles and URLs must be non-null since equals is
			// called on them.
			if (doc.getTitle().equals(title) &&
				doc.getUrl().equals(url) &&
				doc.getType().equals(type))
			{
				return false;
			}
		}
		documents.add(new IDocumentUrlImpl(title, url, type));
		return true;
	}

	public boolean addDocument(IElementClassDocumentationInfo.IDocumentUrl document) {
		for (IElementClassDocumentationInfo.IDocumentUrl doc : documents) {
			if (doc.getTitle().equals(document.getTitle()) &&
				doc.getUrl().equals(document.getUrl()) &&
				doc.getType().equals(document.getType()))
			{
				return false;
			}
		}
		documents.add(document);
		return true;
	}

	public boolean removeDocument(String title, String url, IElementClassDocumentationInfo.IDocumentUrl.EDocType type) {
		for (IElementClassDocumentationInfo.IDocumentUrl doc : documents) {
			if (doc.getTitle().equals(title) &&
				doc.getUrl().equals(url) &&
				doc.getType().equals(type))
			{
				// Returning at once after the removal stops the for-each loop from iterating the
				// changed list.
				documents.remove(doc);
				return true;
			}
		}
		return false;
	}
	
	public boolean removeDocument(IElementClassDocumentationInfo.IDocumentUrl document) {
		// List.remove matches by equals, which IDocumentUrlImpl does not override, so an
		// IDocumentUrlImpl with the same fields but a different identity is not removed, unlike
		// with the three-argument overload.
		return documents.remove(document);
	}
	
	public static class IDocumentUrlImpl implements IElementClassDocumentationInfo.IDocumentUrl {
	
		String title, url;
		IElementClassDocumentationInfo.IDocumentUrl.EDocType type;
		
		public IDocumentUrlImpl(String title, String url, IElementClassDocumentationInfo.IDocumentUrl.EDocType type) {
			this.title = title;
			this.url = url;
			this.type = type;
		}

		public String getTitle() {
			return title;
		}
	
		public String getUrl() {
			return url;
		}
	
		public IElementClassDocumentationInfo.IDocumentUrl.EDocType getType() {
			return type;
		}
	
	}

}
