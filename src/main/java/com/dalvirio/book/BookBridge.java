package com.dalvirio.book;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.webkit.JavascriptInterface;

import app.license.MessageManager;
import toc.BookNode;
import tree.TocNode;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Bridge between a WebView's JavaScript and the reader. Setters append in call order and ignore
 * their index except to reject it, so index i in every list is the i-th accepted call, not the
 * index the page sent.
 */
public class BookBridge {
	Context context;
	int height=0;
	String html="";
	Activity activity;
	int pageCount=0;
	int width=0;
	float webViewHeight=0;
	/**
	 * Kept aligned with sections: setPagePosition always appends to both, so index i in each
	 * refers to the same section.
	 */
	ArrayList<Integer>pagePositions = new ArrayList<Integer>();//stored as received; getPagePositions returns value + 1
	ArrayList<String>sections = new ArrayList<String>();
	ArrayList<String>header1 = new ArrayList<String>();
	ArrayList<String>header2 = new ArrayList<String>();
	ArrayList<String>sectionIds = new ArrayList<String>();
	ArrayList<String>articleIds = new ArrayList<String>();
	ArrayList<Integer>childPositions = new ArrayList<Integer>();
	
	private ArrayList<TocNode> tocNodes = new ArrayList<TocNode>();
	private ArrayList<String> titleTexts = new ArrayList<String>();
	public ArrayList<String> titles = new ArrayList<String>();	
	
	private ArrayList<BookNode> treeNodes = new ArrayList<BookNode>();
	boolean documentReady=false;
	public BookBridge(Activity activity){
		this.activity = activity;
		context=activity.getBaseContext();
	}
	
	/**
	 * Depth-first walk adding only children with a non-blank anchor, so titles and titleTexts stay
	 * parallel.
	 */
	public void collectTitles(TocNode node){
		if(node.hasChildren())
			for(TocNode child : node.getChildren()){
				if(!child.getAnchor().trim().equals("")){
					titles.add(child.getTitle());
					titleTexts.add(child.getAnchor());
				}
				collectTitles(child);
			}
	}
	public ArrayList<TocNode> getTocNodes(){
		return tocNodes;
	}

	
	@JavascriptInterface
	public void closeMyActivity(){
		MessageManager.mlReaderActivity.finish();
	}
	@JavascriptInterface
	public void createContent(BookNode parent,ArrayList articleIds ){
		// if the current node has article Id let's add its subcontents
		if(articleIds != null){
			parent.setHasChildren(true);
			if(articleIds.size()>0)parent.setExpandable(true);
			String articleId;
			for(Iterator<String> iter = articleIds.iterator();iter.hasNext();){
				articleId = iter.next();
				BookNode childNode = new BookNode(articleId,"");
				childNode.setLoadable(true);
				childNode.setLevel(parent.getLevel()+1);//tree level
				parent.addChild(childNode);
				createContent(childNode,null);
			}
		}else{
			parent.setHasChildren(false);
			parent.setExpandable(false);	
		}
	}
	
	@JavascriptInterface
	public void createTree(BookNode parent , TocNode node){
		// if the current node has subSections let's add them to the tree.
		if(node.hasChildren()){
			parent.setHasChildren(true);
			if(node.getChildCount()>0)parent.setExpandable(true);
			for(TocNode childNode : node.getChildren()){
				BookNode child = new BookNode(childNode.getTitle(),childNode.getAnchor());
				child.setLoadable(true);
				child.setLevel(parent.getLevel()+1);//tree level
				parent.addChild(child);			
				createTree(child,childNode);
			}
		}else{
			parent.setHasChildren(false);
			parent.setExpandable(false);	
		}
	}
	
//It returns cotent's id
	@JavascriptInterface
	public String getArticleId(int section){
		String ArticleId = "noId";
		// An out-of-range index falls back to the first id. "noId" is returned only when the list
		// is empty.
		if(articleIds != null && articleIds.size()>0){
			if(section >=0 && section <articleIds.size()){
				ArticleId = articleIds.get(section);
			}else{
				ArticleId = articleIds.get( 0);
			}
		}
		return ArticleId;
	}
	
//It returns sections positions within a page
	@JavascriptInterface
	public int getChildPositions(int index){
		// Adds 1, so 0 only ever means "no such index". A stored 0 comes back as 1.
		if(childPositions!=null && index>=0 && index<childPositions.size()){
			return childPositions.get(index)+1;
		}else{
			return 0;
		}
	}
	

	@JavascriptInterface
	public ArrayList<BookNode>getContents(){
		
		// getHeader1() returns a new list, so this null check always passes.
		if(treeNodes.isEmpty()&& this.getHeader1() != null){
			ArrayList<String> sections = getSections();
			int sections_length = sections.size();
			String section_str,index,section_title;
			int title_position;
			for(int i=0;i < sections_length;i++){
				section_str = getSection(i);
				index = getSectionId(i);
				section_title = this.getHeader1().get(i);
				title_position = getPagePositions(i);
				if(section_title!= null){
					// A section enters the tree only if its own text contains its first-level
					// header.
					int exists = section_str.indexOf(section_title);
					if(exists != -1){//so we found the title let's add it
						BookNode level1 = new BookNode(section_title,"content" + i);
						level1.setLoadable(false);
						level1.setLevel(0);//it's the first tree's level
						level1.setPosition(title_position);//this is the page position of this section
						level1.setTargetId(index);//the section id of this title
						treeNodes.add(level1);
						//now let's check the child nodes
						ArrayList<String> header2 = getHeader2();
						if(header2 != null && header2.size()>0){
							// Every second-level header found anywhere in this section's text
							// becomes a child. Its id and position are looked up by the header2
							// index j, not by the section index.
							for(int j=0;j < header2.size();j++){
								String title = header2.get(j);
								int exists1 = section_str.indexOf(title);
								if(exists1 != -1){//We have found a subtitle in the section_str let's add it
									level1.setHasChildren(true);
									level1.setExpandable(true);
									String articleId = getArticleId(j);
									int position = getChildPositions(j);
									BookNode child = new BookNode(title,"subcontent" + j);
									child.setLoadable(true);
									child.setLevel(level1.getLevel()+1);//tree level
									child.setPosition(position);
									child.setTargetId(articleId);
									child.setHasChildren(false);
									child.setExpandable(false);
									level1.addChild(child);
									if(!level1.hasChildren()){
										level1.setHasChildren(false);
										level1.setExpandable(false);
									}else if(level1.getChildren().size()>0){
										level1.setExpandable(true);
									}
								}
							}
						}
					}
				}				
			}
		}
		return treeNodes;
	}

	@JavascriptInterface
	public String getHeader1(int section){
		
		String header_1 = "No Content";
		if(header1 != null && header1.size()>0){
			// An out-of-range index falls back to the first header.
			if(section >=0 && section <header1.size()){
				header_1 = header1.get(section);
			}else{
				header_1 = header1.get(0);
			}
		}
		return header_1;
	}

	@JavascriptInterface
	public ArrayList<String> getHeader1(){
		// Returns a copy, so callers cannot change header1. getHeader2() returns the live list
		// instead.
		return new ArrayList<String>(this.header1);
	}
	@JavascriptInterface	
	public String getHeader2(int section){
		// The index must be in range, or get throws IndexOutOfBoundsException.
		return header2.get(section);
	}
	@JavascriptInterface	
	public ArrayList<String> getHeader2(){
		return this.header2;
	}
//It return the window inner height
	@JavascriptInterface
	public int getHeight(){
		return height;
	}
	
	/**
	* It returns the stored Html string with the given integer appended.
	* Parameter:Integer,takes an integer as an argument
	*	@return String , it returns Html
	*/
	@JavascriptInterface
	public String getHtml(int blank){
		// The integer is appended as text, e.g. html "<p>" with 5 gives "<p>5".
		return html + blank;
	}
	
/***
* 	This returns the total pages count added to the webView viewport.
* Parameters:
*	integer is the current pagecount for this book (not used).
* 
*/
	@JavascriptInterface
	public int getPageCount(int pageCount){
		return this.pageCount;
	}
	/**
	*return the position of each page
	* position = value[i] + 1
	*/
	@JavascriptInterface
	public int getPagePositions(int sectionIndex){
		if(this.pagePositions != null && sectionIndex >=0 && sectionIndex <this.pagePositions.size()){
			// Same +1 rule as getChildPositions: a stored 0 comes back as 1, and a missing index
			// gives 0.
			return this.pagePositions.get(sectionIndex) + 1;
		}else{
			return 0;
		}
	}
//It return section HTML
	@JavascriptInterface
	public String getSection(int index){
		if(this.sections == null || this.sections.isEmpty() || index <0 || index >= this.sections.size()){
			// Never null: a missing section reads as a single space, so indexOf on it cannot
			// throw.
			return " ";
		}else{
			return this.sections.get(index);
		}
	}

	@JavascriptInterface
	public String getSectionId(int section){
		String sectionId = "no-Id";
		if(sectionIds != null && sectionIds .size() > 0){
			if(section >=0 && section <sectionIds.size()){
				sectionId= sectionIds.get(section);
			}else{
				sectionId=	sectionIds.get( 0);
			}
		}
		return sectionId;
	}
	@JavascriptInterface
	public ArrayList<String> getSections(){
		return sections;
	}

	@JavascriptInterface
	public int getTotalPosition(int currentSection){
		// Raw stored value without the +1. The index must be in range.
		return pagePositions.get(currentSection);
	}
	
	
	
	@JavascriptInterface
	public ArrayList<BookNode> getTreeNodes(){
		if(treeNodes.size()==0){
			// Builds tocNodes first, and only nodes with parent id -1 become roots here.
			loadBook();
			if(this.getTocNodes()!=null){
				int listSize = this.getTocNodes().size();
				for(int i=0;i<listSize;i++){
					TocNode parentNode = this.getTocNodes().get(i);
						if(parentNode.isRoot()){
							BookNode root = new BookNode(parentNode.getTitle(),parentNode.getAnchor());
							root.setLoadable(false);
							root.setLevel(0);//it's the first tree's level
							treeNodes.add(root);
							//now let's add the child nodes.
							createTree(root,parentNode);
						}
				}
			}
		}
		return treeNodes;
	}
	@JavascriptInterface
	public float getWebViewHeight(){
		return  webViewHeight;
	}
	//It return the window inner width	
	@JavascriptInterface
	public int getWidth(){
		return width;
	}
// it returns a boolean telling whether the fragment was rendered
	@JavascriptInterface
	public boolean isDocumentReady(){
		return documentReady;
	}
	//it builds the entire book's meta inf from the webView
	@JavascriptInterface
	public void loadBook(){
		
		if(titles != null){
			titles.clear();
		}
		tocNodes.clear();
		titleTexts.clear();
		// Load Headers 
		try{
			ArrayList<String> localHeader1 = getHeader1();
			int headerSize = localHeader1.size();
			if(headerSize <1){
				return;
			}
			String headerStr,sectionStr,title,index,article_id,parent_node;
			for(int i=0;i < headerSize;i++){
				headerStr = localHeader1.get(i);
				sectionStr = getSection(i);
				TocNode node = new TocNode();
				if(headerStr != null && sectionStr != null){
					title = headerStr;
					index = String.valueOf(i);
					if(!title.trim().equals("")){
						// A parent id of -1 marks a root. The linking and title loops below test
						// for it.
						int parentId = -1;
						node.setTitle(title);
						node.setParentId(parentId);				
						node.setId(Integer.parseInt(index));
						node.setAnchor("");
						tocNodes.add(node);
					}
				}
				// now it's time to check if this section has other subsections.
				ArrayList<String> header2 = getHeader2();
				int header2_size = header2.size();
				if( header2_size >= 1){
					for(int j=0;j < header2_size;j++){					
						title = header2.get(j);
						if(title != null && sectionStr.indexOf(title) !=-1 ){//This Section  contains the subtitle :)
							index = "content" + j;
							parent_node = String.valueOf(i);//parent's Id
							// Child ids follow the root ids 0 to headerSize - 1, so no child is taken
							// for a parent. With 3 headers and j = 1 the id is 4.
							article_id = String.valueOf(headerSize+j);
							if(!title.trim().equals("")){
								TocNode childNode = new TocNode();
								int parentId = Integer.parseInt(parent_node);
								childNode.setTitle(title);
								childNode.setParentId(parentId);
								childNode.setId(Integer.parseInt(article_id));
								childNode.setAnchor(index);
								tocNodes.add(childNode);
							}												
						}
					}	
				}
			}
			
			for(int i=0;i<tocNodes.size();i++){
				int parentId = tocNodes.get(i).getParentId();
				if(parentId != -1){//we have found a subNode
					//loop through the whole list to find the parent Using parentId
					for(int j=0;j<tocNodes.size();j++){
						if(tocNodes.get(j).getId() == parentId){//found the parent
							tocNodes.get(j).addChild(tocNodes.get(i));//add the subNode to the parent's children
						}
					}
				}
			}
			//now traverse the tocNodes again and collect the titles of the roots and their children
			for(int i=0;i<tocNodes.size();i++){
				if(tocNodes.get(i).getParentId() == -1){//root
					if(!tocNodes.get(i).getAnchor().trim().equals("")){
						titles.add(tocNodes.get(i).getTitle());
						titleTexts.add(tocNodes.get(i).getAnchor());
					}
					collectTitles(tocNodes.get(i));
				}
			}
		}catch (Exception e){
		}
	}
	
	@JavascriptInterface	
	public void resize(float h){
		// Stores one more than the height the page reports.
		webViewHeight = h + 1;
	}
	//shows the given text as a toast
	@JavascriptInterface
	public void setAdapters(String activityName){
		showToast(activityName);
		
	}

	
	
	@JavascriptInterface
	public void setArticleId( int articleIds_length, int section,String ArticleId){
		if(!isValidSlot(articleIds_length, section)){
			return;
		}
		if(articleIds_length>0){
			this.articleIds.add(ArticleId);
		}else{
			this.articleIds.add( "No cotent");
		}
	}
	//set the position for this section within a page
	@JavascriptInterface
	public void setChildPosition(int position_length,int section,int position){
		if(!isValidSlot(position_length, section)){
			return;
		}
			this.childPositions.add(position);		
	}

	private static boolean isValidSlot(int length, int index){
		// Rejects negative indexes and any index at or past the length the page reports.
		return index >= 0 && index < length;
	}

	@JavascriptInterface
	public void setDocumentIsReady(boolean result){
		documentReady = result;
	}

	@JavascriptInterface
	public void setHeader1(int h1_length,int h1_index,String header){
		if(!isValidSlot(h1_length, h1_index)){
			return;
		}
		if(header != null){
			this.header1.add(header);
		}else{
			// A placeholder keeps header1 the same length as the number of accepted calls.
			this.header1.add( "No cotent");
		}
	}
	@JavascriptInterface
	public void setHeader2(int h2_length,int h2_index,String header){
		if(!isValidSlot(h2_length, h2_index)){
			return;
		}
		if(header != null){
			this.header2.add(header);
		}else{
			this.header2.add( "No cotent");
		}
	}

	/**
	* It sets the height for the reader frag
	* param@:value is an integer taken as an argument
	*/
	@JavascriptInterface
	public void setHeight(int value){
		this.height = value;
	}
	/**
	* It sets Html to it's container.
	* param@:value is a string of a Html
	*/	
	@JavascriptInterface
	public void setHtml(String value){
		this.html = value;
	}
/***
* This will set the total pages count shown to the user.
* accepts only one parameter which is the total pages count.
*/
	@JavascriptInterface
	public void setPageCount(int value){
		this.pageCount = value;
	}
	/**
	*set the position of each page
	* position = value[i] + 1
	*/
	@JavascriptInterface
	
	public void setPagePosition(int positions_length,int section,int position,String text){
		if(!isValidSlot(positions_length, section)){
			return;
		}
		if(text != null){
			this.sections.add(text);
			this.pagePositions.add(position);
		}else{
			this.sections.add("No page");
			// With no text the section still takes a slot, so later indexes stay aligned.
			this.pagePositions.add(0);//there is no content means this page has 0 offset
		}
		
	}
	
	@JavascriptInterface	
	public void setSectionId( int sectionIds_length, int section ,String sectionId){
		if(!isValidSlot(sectionIds_length, section)){
			return;
		}
		if(sectionId != null){
			this.sectionIds.add(sectionId);
		}else{
			this.sectionIds.add( "No cotent");
		}
	}
	/**
	* It sets the width for the reader frag
	* param@:value is an integer taken as an argument
	*/
	@JavascriptInterface
	public void setWidth(int value){
		this.width = value;
	}

	@JavascriptInterface
	public void showHint(String text){
		// Html.fromHtml drops the markup so the dialog shows plain text.
		MessageManager.showDialog(Html.fromHtml(text).toString(), activity);
		
	}
	/**
	* Show Toast such as "Liked","Shared"...
	* @param Message:String
	*/
	@JavascriptInterface
	public void showToast(String Message){
		MessageManager.showShortToast(Message);	
	}
	//returns title list's length
	@JavascriptInterface
	public int titleCount(){
		return titles.size();
	}
	//returns the index of a given title if there is no TOC it returns 0.
	@JavascriptInterface
	public int titleIndex(String title){
		int index = 0;
		// A blank title gives 0. Any other title that is not found gives -1 from indexOf.
		if(!title.trim().equals("")){
			index = titles.indexOf(title);
		}
		return index;
	}

}
