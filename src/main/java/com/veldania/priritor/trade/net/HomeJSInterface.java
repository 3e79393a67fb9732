/*
 * Methods the home page script calls by name. Each redirect method takes two strings and
 * loadingFinished takes none; redirectMembers takes kw first and igid second, the reverse of the
 * others.
 */
package com.veldania.priritor.trade.net;

/** 首页网页通过 JavaScript 对象 "syh" 调用的方法 */
public interface HomeJSInterface {

	void redirectAd(String igid, String ad_id);

	void redirectProduct(String igid, String pro_id);

	void redirectProductCate(String igid, String cate_id);

	void redirectNews(String igid, String news_id);

	void redirectNewsSec(String igid, String sec_id);

	void loadingFinished();

	void redirectSrpNews(String igid, String urlstr);

	void redirectMembers(String kw, String igid);
}
