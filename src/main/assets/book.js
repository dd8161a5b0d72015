/*
 * The page's side of the reader's "Android" bridge (com.dalvirio.book.BookBridge).
 * Each <section id="contentI"> is a chapter: its <h1> is header1 I, its text is section I.
 * Each <h2 id="subcontentJ"> inside a section is header2 J, counted across the whole page.
 * The ids are the anchors the bridge's contents hand back to scrollToElementId.
 */
function bookText(e) {
	return e ? e.textContent.replace(/\s+/g, ' ').trim() : '';
}

// the screen-high page the element starts on, counted from 0
function bookPage(e) {
	return Math.floor((e.getBoundingClientRect().top + window.pageYOffset) / (window.innerHeight || 1));
}

// Reports the chapters once per bridge: the bridge only appends, so a reload must not report again.
function onPageFinished() {
	if (!window.Android || Android.isDocumentReady())
		return;
	var s = document.querySelectorAll('section'), h = document.querySelectorAll('section h2'), i;
	for (i = 0; i < s.length; i++) {
		Android.setHeader1(s.length, i, bookText(s[i].querySelector('h1')));
		Android.setSectionId(s.length, i, s[i].id);
		Android.setPagePosition(s.length, i, bookPage(s[i]), bookText(s[i]));
	}
	for (i = 0; i < h.length; i++) {
		Android.setArticleId(h.length, i, h[i].id);
		Android.setChildPosition(h.length, i, bookPage(h[i]));
		Android.setHeader2(h.length, i, bookText(h[i]));
	}
	Android.setDocumentIsReady(true);
}

function scrollToElementId(id) {
	var e = document.getElementById(id);
	if (e)
		window.scrollTo(0, e.getBoundingClientRect().top + window.pageYOffset);
}

// BookActivity never calls onPageFinished(); the reader calls it after the load as well.
if (document.readyState == 'complete')
	onPageFinished();
else
	window.addEventListener('load', onPageFinished);
